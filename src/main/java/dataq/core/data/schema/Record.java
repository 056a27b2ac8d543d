/*
 * Stores one row as an Object array sized to its schema, with typed getters and setters by field
 * index or by field name. Index-based accessors ignore an index outside the array, returning this
 * or null. Name-based ones resolve the index through the schema's getFieldIndex and use it
 * directly, without that check. Numeric getters take a Number as is, or else parse its string
 * form, falling back to a default and warning through Debug when parsing fails.
 */
package dataq.core.data.schema;

import dataq.util.Debug;
import dataq.util.DelimiterBuffer;
import dataq.util.ToolsUtil;

/**
 *@description
 *      Object[] value
 *      [object value][object value][object value]...
 *      Schema schema
 */
public class Record implements IRecord{
	/**
	 * Text written by toString for a null value.
	 */
	public static final String EMPTYVALUE = "-";
	Schema schema;
	Object[] value;
	/**
	 * Fixed when the schema-taking constructor runs; setSchema changes neither it nor the array.
	 */
	int size;
	/**
	 * Leaves schema and the array unset, so the accessors need the other constructor first.
	 */
	public Record(){
	}

	public Record(Schema schema){
		this.schema = schema;
		size = this.schema.size();
		value = new Object[size];
	}
	
	public Record kv(String key, String value){
		setString(key, value);
		return this;
	}
	
	public IRecord setOrConvert(String fldname, Object value){
		return this.setOrConvert(schema.getFieldIndex(fldname), value);
	}
	
	/**
	 * Converts through ToolsUtil.toNumber and narrows to the field type, so an INT field stores an
	 * Integer and a FLOAT field a Float; other types store the value unchanged. Out-of-range
	 * indexes are ignored.
	 */
	public IRecord setOrConvert(int i, Object value){
		if(i >= schema.size() || i < 0) return this;
		Field fld = schema.getField(i);
		if(fld==null) return this;
		switch(fld.getDataType()){
		case INT:
			this.setNumber(i, ToolsUtil.toNumber(value).intValue());
			break;
		case LONG:
			this.setNumber(i, ToolsUtil.toNumber(value).longValue());
			break;
		case DOUBLE:
			this.setNumber(i, ToolsUtil.toNumber(value).doubleValue());
			break;
		case FLOAT:
			this.setNumber(i, ToolsUtil.toNumber(value).floatValue());
			break;
		default:
			this.setObject(i, value);
		}
		return this;
	}

	public Record setObject(int fldindex, Object fldValue){
		if(fldindex >=size || fldindex < 0) {
			return this;
		}
		value[fldindex] = fldValue;
		return this;
	}

	/**
	 * No range check, unlike the index overload.
	 */
	public Record setObject(String fldName, Object fldValue){
		int index = schema.getFieldIndex(fldName);
		value[index] = fldValue;
		return this;
	}

	public Object getObject(String fldName){
		int index = schema.getFieldIndex(fldName);
		return value[index];
	}

	public Object getObject(int fldindex){
		if(fldindex >=size || fldindex < 0){
			return null;
		}
		return value[fldindex];
	}

	public IRecord setString(String fldName,String fldValue){
		this.setObject(fldName, fldValue);
		return this;
	}

	public IRecord setString(int fldindex,String fldValue){
		if(fldindex >=size || fldindex < 0){
			return this;
		}
		value[fldindex] = fldValue;
		return this;
	}

	/**
	 * Callers pass a non-null object; the getters filter null first.
	 */
	private String toString(Object o){
		if(o instanceof String){
			return (String)o;
		}
		return o.toString();
	}

	/**
	 * Joins every column with the schema's delimiter, writing "-" for nulls, e.g. values a, null,
	 * 3 become a, -, 3.
	 */
	public String toString(){
		//TODO : 구분자를 줬을때와 기본으로 탭을 줬을때 적용방법
		DelimiterBuffer dbuf = new DelimiterBuffer(schema.getDelimiter());
		for(int i=0;i<value.length;i++){
			String value = getString(i);
			if(value==null) value = EMPTYVALUE;
			dbuf.add(value);
		}
		return dbuf.toString();
	}

	public String getString(int fldIndex){
		Object o = getObject(fldIndex);
		if(o==null) return null;
		return toString(o);
	}

	public String getString(String fldName){
		Object o = getObject(fldName);
		if(o==null) return null;
		return toString(o);
	}

	public float getFloat(String fldName){
		return getFloat(fldName, 0);
	}

	/**
	 * A Number is narrowed directly; anything else is parsed from its string form, and a parse
	 * failure prints the stack trace, warns and returns the default.
	 */
	public float getFloat(String fldName,float defaultvalue){
		Object o = getObject(fldName);
		if(o==null) return defaultvalue;
		if(o instanceof Number){
			return ((Number)o).floatValue();
		}else{
			try{
				return Float.parseFloat(o.toString());
			}catch(Exception e){
				e.printStackTrace();
				Debug.println("Warn: Field ["+fldName +"] has bad float format ["+o.toString()+"],using"+defaultvalue+"instead!");
				return defaultvalue;
			}
		}
	}

	public double getDouble(String fldName){
		return getDouble(fldName, 0);
	}

	/**
	 * Same handling as getFloat, but widened or parsed to double.
	 */
	public double getDouble(String fldName,double defaultvalue){
		Object o = getObject(fldName);
		if(o==null) return defaultvalue;
		if(o instanceof Number){
			return ((Number)o).doubleValue();
		}else{
			try{
				return Double.parseDouble(o.toString());
			}catch(Exception e){
				e.printStackTrace();
				Debug.warn("Warn: Field ["+fldName +"] has bad double format ["+o.toString()+"],using"+defaultvalue+"instead!");
				return defaultvalue;
			}
		}
	}

	public long getLong(String fldName){
		return getLong(fldName, 0);
	}

	/**
	 * Same scheme; a string like "12.5" fails Long.parseLong and yields the default.
	 */
	public long getLong(String fldName,long defaultvalue){
		Object o = getObject(fldName);
		if(o==null) return defaultvalue;
		if(o instanceof Number){
			return ((Number)o).longValue();
		}else{
			try{
				return Long.parseLong(o.toString());
			}catch(Exception e){
				Debug.warn("Warn: Field ["+fldName +"] has bad long format ["+o.toString()+"],using"+defaultvalue+" instead!");
				return defaultvalue;
			}
		}
	}

	/**
	 * Same scheme as getLong, with Integer.parseInt.
	 */
	public int getInt(String fldName,int defaultvalue){
		Object o = getObject(fldName);
		if(o==null) return defaultvalue;
		if(o instanceof Number){
			return ((Number)o).intValue();
		}else{
			try{
				return Integer.parseInt(o.toString());
			}catch(Exception e){
				Debug.warn("Warn: Field ["+fldName +"] has bad integer format ["+o.toString()+"],using "+defaultvalue+" instead!");
				return defaultvalue;
			}
		}
	}

	public int getInt(String fldName){
		return this.getInt(fldName,0);
	}

	public Object getObject(String fldName,Object defaultvalue){
		Object value = getObject(fldName);
		if(value==null) return defaultvalue;
		return value;
	}

	/**
	 * Unlike getString(String), lets the caller choose what a null value gives.
	 */
	public String getString(String fldName,String defaultvalue){
		Object o = getObject(fldName);
		if(o==null) return defaultvalue;
		if(o instanceof String){
			return (String)o;
		}else{
			return o.toString();
		}
	}

	public Schema getSchema() {
		return schema;
	}

	/**
	 * Only swaps the reference; the value array keeps its original length.
	 */
	public IRecord setSchema(Schema schema) {
		this.schema = schema;
		return this;
	}

	@Override
	public IRecord setNumber(String fldName, Number n) {
		this.setObject(fldName, n);
		return this;
	}

	@Override
	public IRecord setNumber(int fldindex, Number n) {
		return this.setObject(fldindex, n);
	}

	@Override
	public int getInt(int index) {
		return getInt(index, 0);
	}

	@Override
	public int getInt(int index, int defaultvalue) {
		Object o = getObject(index);
		if(o==null) return defaultvalue;
		if(o instanceof Number){
			return ((Number)o).intValue();
		}else{
			try{
				return Integer.parseInt(o.toString());
			}catch(Exception e){
				String fldName = this.getSchema().getField(index).getName();
				Debug.warn("Warn: Field ["+fldName +"] has bad integer format ["+o.toString()+"],using "+defaultvalue+" instead!");
				return defaultvalue;
			}
		}
	}

	@Override
	public float getFloat(int index) {
		// A null field gives 0, as getInt gives its default.
		Object o = getObject(index);
		if(o==null) return 0;
		if(o instanceof Number){
			return ((Number)o).floatValue();
		}else{
			try{
				return Float.parseFloat(o.toString());
			}catch(Exception e){
				String fldName = this.getSchema().getField(index).getName();
				Debug.warn("Warn: Field ["+fldName +"] has bad long format ["+o.toString()+"],using"+0+"instead!");
				return 0;
			}
		}
	}

	@Override
	public long getLong(int index) {
		Object o = getObject(index);
		if(o==null) return 0;
		if(o instanceof Number){
			return ((Number)o).longValue();
		}else{
			try{
				return Long.parseLong(o.toString());
			}catch(Exception e){
				String fldName =this.getSchema().getField(index).getName();
				Debug.warn("Warn: Field ["+fldName +"] has bad long format ["+o.toString()+"],using"+0+"instead!");
				return 0;
			}
		}
	}

	@Override
	public double getDouble(int index) {
		Object o = getObject(index);
		if(o==null) return 0;
		if(o instanceof Number){
			return ((Number)o).doubleValue();
		}else{
			try{
				return Double.parseDouble(o.toString());
			}catch(Exception e){
				String fldName = this.getSchema().getField(index).getName();
				Debug.warn("Warn: Field ["+index +"] has bad double format ["+o.toString()+"],using"+0+"instead!");
				return 0;
			}
		}
	}

}
