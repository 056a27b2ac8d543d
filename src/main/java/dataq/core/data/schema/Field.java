/*
 * Describes one named, typed column of a schema, along with display details: caption, description,
 * aliases, format, visibility and an Influx tag flag. A Field can be built from a name, from a
 * "name:type" string or from an XML element. The chained setters change this object and return it,
 * so edits can be written fluently.
 */
package dataq.core.data.schema;

import dataq.core.xml.XmlObject;
import dataq.util.StringUtil;

public class Field {
    private String name;
    private String caption;
    private DataType data_type;
    private String description;
    private boolean isInfluxTag;
    private String aliases;// 别名
    private String format;
    private boolean show;

    public boolean isInfluxTag() {
        return isInfluxTag;
    }

    public void setInfluxTag(boolean isInfluxTag) {
        this.isInfluxTag = isInfluxTag;
    }

    public String getAliases() {
        return aliases;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public void setAliases(String aliase) {
        this.aliases = aliase;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * A name given alone makes a STRING field.
     */
    public Field(String name) {
        this(name, DataType.STRING);
    }

    /**
     * A type name that is not recognized falls back to STRING through DataType.parse.
     */
    public Field(String name, String strDatatype) {
        this.name = name;
        this.data_type = DataType.parse(strDatatype);
    }

    public Field(String name, DataType dataType) {
        this.name = name;
        this.data_type = dataType;
    }

    /**
     * Throws NullPointerException if the type was set to null through the DataType constructor or
     * type(DataType).
     */
    public boolean isNumberType() {
        return getDataType().isNumber();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public DataType getDataType() {
        return data_type;
    }

    public static Field fromXML(XmlObject xo) {
        // data_type defaults to "string" when the element lacks it; only the name, type, caption
        // and description are read from XML.
        Field fld = new Field(xo.getString("name"), DataType.parse(xo.getString("data_type", "string")));
        fld.setCaption(xo.getString("caption"));
        fld.setDescription(xo.getString("description"));

        return fld;
    }

    public static Field fromString(String strField) {
        return fromString(strField, DataType.STRING);
    }

    /**
     * 支持定义如下形式
     * name:i
     */
    public static Field fromString(String strField, DataType defaultType) {
        // "age:i" gives an INT field named age, while "age" alone takes the default type; any
        // token after the second is ignored.
        String[] subtokens = StringUtil.split(strField, ":");
        String fldName = subtokens[0];
        if (subtokens.length == 1) {
            return new Field(fldName, defaultType);
        }
        return new Field(fldName, DataType.parse(subtokens[1]));
    }

    public String getCaption() {
        // An empty or null caption falls back to the name.
        if (!StringUtil.isEmpty(caption)) {
            return caption;
        } else {
            return this.name;
        }
    }

    public void setCaption(String caption) {
        this.caption = caption;
    }

    /**
     * The fluent setters change this instance in place, so every holder of the same Field sees the
     * change.
     */
    public Field name(String name) {
        this.name = name;
        return this;
    }

    public Field type(DataType datatype) {
        this.data_type = datatype;
        return this;
    }

    public Field type(String strDataType) {
        this.data_type = DataType.parse(strDataType);
        return this;
    }

    public Field caption(String caption) {
        this.caption = caption;
        return this;
    }

    public Field descc(String desc) {
        this.description = desc;
        return this;
    }

    public String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("\nfield [name=" + getName() + ",");
        // The caption is printed only when it was set, even though getCaption would otherwise
        // supply the name.
        if (caption != null) {
            sb.append("caption=" + getCaption() + ",");
        }
        sb.append("type=" + getDataType() + "]");
        return sb.toString();
    }

}
