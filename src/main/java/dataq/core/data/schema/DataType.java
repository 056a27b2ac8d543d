/*
 * Lists the value types a field may hold and maps type names or Java objects to them. Each
 * constant carries a pipe-separated list of accepted names, a flag marking numeric types, and the
 * short name that toString returns.
 */
package dataq.core.data.schema;

import dataq.util.StringUtil;

public enum DataType {
    UNKNOWN_TYPE("unknown", false, "unknown"),

    INT("i|int|integer|smallint", true, "int"),
    LONG("l|long|int8|bigint", true, "l"),
    FLOAT("f|float", true, "f"),

    DOUBLE("d|double|decimal|number|num", true, "d"),
    STRING("s|string|varchar|char", false, "s"),
    DATE("date", false, "date"),
    DATETIME("datetime", false, "datetime"),
    BOOLEAN("b|boolean", false, "b"),
    BLOB("blob|mediumblob|longblob|clob|dbblob|text", false, "dbblob"),
    OBJECT("object", false, "object"),
    ;
    private String name;
    private boolean isnumber;
    private String shortName;

    DataType(String name, boolean isnumber, String shortName) {
        this.name = name;
        this.isnumber = isnumber;
        this.shortName = shortName;
    }


    private String getName() {
        return name;
    }

    public String toString() {
        return shortName;
    }

    public boolean isNumber() {
        return isnumber;
    }

    /**
     * The comparison ignores case, and the name list is split on pipe, parentheses and comma, so
     * "BIGINT" matches LONG and "Varchar" matches STRING.
     */
    private boolean matches(String strDatatype) {
        if(strDatatype==null){
            return false;
        }
        String[] tokens = StringUtil.split(name, "|(,)");
        for (String tk : tokens) {
            if (strDatatype.equalsIgnoreCase(tk)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Each boxed type maps to its own constant; null and any other class, such as Short or Date,
     * fall to OBJECT.
     */
    public static DataType parse(Object obj) {
        if(obj instanceof Integer){
            return INT;
        }
        if(obj instanceof Float){
            return FLOAT;
        }
        if(obj instanceof Double){
            return DOUBLE;
        }
        if(obj instanceof Long){
            return LONG;
        }
        if(obj instanceof String){
            return STRING;
        }
        if(obj instanceof Boolean){
            return BOOLEAN;
        }
        return OBJECT;
    }
    /**
     * Constants are tried in declaration order and the first match wins; a null or unrecognized
     * name yields STRING, and UNKNOWN_TYPE comes back only for "unknown".
     */
    public static DataType parse(String strDatatype){
        for(DataType type: DataType.values()){
            if(type.matches(strDatatype)){
                return type;
            }
        }
        return STRING;
    }
}
