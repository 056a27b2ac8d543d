/*
 * A Field that also carries a runtime value, a default, a required flag and a next reference,
 * built from a ValueObject or XmlObject. getValue falls back to the default when no value has been
 * set.
 */
package dataq.core;

import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Field;
import dataq.core.xml.XmlObject;

public class Param extends Field {
	Object value;
	Object defaultValue;
	String nextDef;
	boolean require;
	public String getNextDef() {
		return nextDef;
	}

	public void setNextDef(String nextDef) {
		this.nextDef = nextDef;
	}

	public boolean isRequired() {
		return require;
	}

	public void setRequire(boolean require) {
		this.require = require;
	}


	/**
	 * data_type defaults to "string" and require to false; the default is read from the "default"
	 * key, or from the "value" key when that is absent.
	 */
	public static Param fromValueObject(ValueObject xo) {
		Param param = new Param(xo.getString("name"),
				DataType.parse(xo.getString("data_type", "string"))
		);
		param.setName(xo.getString("name"));
		param.setCaption(xo.getString("caption"));
		param.setRequire(xo.getBoolean("require",false));
		param.setDefaultValue(xo.getString("default",xo.getString("value")));
		param.setNextDef(xo.getString("next"));
		return param;
	}
	/**
	 * The XmlObject is passed straight to fromValueObject, so it is read with the same keys.
	 */
	public static Param fromXml(XmlObject xo){
		return fromValueObject(xo);
	}
	public Param(String name, DataType type) {
		super(name, type);
	}

	public Object getValue() {
		if( value==null )
			return defaultValue;
		return value;
	}
	public void setValue(Object  value) {
		this.value = value;
	}
	public Object getDefaultValue() {
		return defaultValue;
	}

	public void setDefaultValue(Object value) {
		this.defaultValue = value;
	}

	
}
