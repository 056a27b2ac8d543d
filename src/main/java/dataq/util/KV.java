/*
 * Holds one named value and parses a single name=value text. Its string, number and boolean
 * converters are delegated to ToolsUtil.
 */
package dataq.util;

public class KV {
	String name;
	Object value;
	
	
	public KV(String name, Object value){
		this.name = name;
		this.value = value;
	}

	public Object getValue(){
		return this.value;
	}
	
	public String getKey(){
		return this.name;
	}
	
	public void setValue(Object value){
		this.value = value;
	}
	
	@Override
	public String toString(){
		return this.name + "="+this.value;
	}
	
	
	public String getString(){
		return ToolsUtil.toString(this.getValue());
	}
	
	public String getString(Object o, String defaultvalue){
		return ToolsUtil.toString(this.getValue(), defaultvalue);
	}
	
	public Number getNumber(Object o, Number defaultvalue){
		return ToolsUtil.toNumber(this.getValue(), defaultvalue);
	}
	
	public Number getNumber(){
		return ToolsUtil.toNumber(this.getValue());
	}
	
	/**
	 * Splits at the first '=' and trims both sides: " a = b=c " gives key "a" and value "b=c".
	 * Text with no '=', or with an empty key (pos 0), returns null.
	 */
	public static KV fromString(String kvPair){
		int l = kvPair.length();
		int pos=  kvPair.indexOf("=");
		if (pos > 0){
			String keyName = kvPair.substring(0, pos).trim();
			String keyValue= kvPair.substring(pos+1, l).trim();
			return new KV(keyName,keyValue);
		}
		return null;
	}
	public boolean getBoolean(){
		return ToolsUtil.toBoolean(this.getValue());
		
	}
	
	public boolean getBoolean(boolean defaultvalue){
		
		return  ToolsUtil.toBoolean(this.getValue(), defaultvalue);
	}

	
}
