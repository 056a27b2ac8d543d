/*
 * Keeps named properties in a map, loaded from the "property" children of an XmlObject or set
 * directly. A lookup that finds nothing retries with each '.' replaced by '_', so "A.B" also finds
 * "A_B". The typed getters build on getProperty and return the default when a value is missing or
 * unparsable.
 */
package dataq.util;

import dataq.core.xml.XmlObject;

import java.util.HashMap;
import java.util.Map;

/**
 * 属性类
 * 可以通过XmlObject对象来
 * 装载属性集
 * @see java.util.Properties
 */

public class TProperty {
	private Map<String,Object> propertyMap;	
	
	private final char DOT = '.';
	private final char HYPEN = '_';

	public TProperty() {
		this.propertyMap = new HashMap<String,Object>(1);
	}
	
	
	public static TProperty fromXml(XmlObject xmlProps) {
		TProperty prop = new TProperty();
		prop.loadProperties(xmlProps);
		return prop;
	}

	public void loadProperties(XmlObject xmlProps) {
		if (xmlProps == null) {
			return;
		}
		for (XmlObject xo:xmlProps.children("property")) {
			String pname = xo.getString("name");
			String pvalue = xo.getString("value");
			setProperty(pname, pvalue);
		}
	}

	public void setProperty(String propName, Object propValue) {		
		this.propertyMap.put(propName, propValue);
	}
	
	public void setProperties(Map<String,Object> propMap) {
		for(String name:propMap.keySet()) {
			// Only names that are absent or mapped to null are filled in; values already held are
			// kept.
			if(this.propertyMap.get(name) != null) continue;
			this.propertyMap.put(name, propMap.get(name)); //已经存在的属性不被覆盖
		}
	}
	
	public Map<String,Object> getProperties() {
		// The live map is returned, so changes made through it change this object.
		return this.propertyMap;
	}

	/**
	 * 获取Boolean型配置变量
	 * 属性名找不到时,将'.'号转成'_'号再找一次
	 * 
	 * @param propName
	 *            String
	 * @param defaultValue
	 *          boolean 默认
	 * @return boolean
	 */
	public boolean getBooleanProperty(String propName, boolean defaultValue) {
		String pValue = getProperty(propName);

		if (pValue == null)
			return defaultValue;
		try {
			// Accepts true, y, 1 and yes, and false, n, 0 and no, in any case; other text, such as
			// "on", gives the default.
			if (pValue.equalsIgnoreCase("true") || pValue.equalsIgnoreCase("y")
					|| pValue.equalsIgnoreCase("1") || pValue.equalsIgnoreCase("yes"))
				return true;
			if (pValue.equalsIgnoreCase("false") || pValue.equalsIgnoreCase("n")
					|| pValue.equalsIgnoreCase("0") || pValue.equalsIgnoreCase("no")) {
				return false;
			}
			return defaultValue;
		} catch (Exception ex) {
			Debug.println("property [" + propName + "] :" + ex.getMessage());
			return defaultValue;
		}
	}

	/**
	 * 获取期望数字型的属性值
	 * 
	 * @param propName
	 *            String
	 * @param defaultValue
	 *            int
	 * @return int
	 */
	public int getIntProperty(String propName, int defaultValue) {
		String pValue = getProperty(propName);
		if (pValue == null)
			return defaultValue;
		try {
			return Integer.parseInt(pValue);
		} catch (Exception ex) {
			Debug.println("property [" + propName + "] :" + ex.getMessage());
			return defaultValue;
		}
	}
	
	public Object getObjectProperty(String propName) {
		Object pValue = this.propertyMap.get(propName);
		if (pValue == null) {
			// Unlike getProperty, this retries only on null, not on a blank string.
			String newName = propName.replace(DOT,HYPEN);
			pValue = this.propertyMap.get(newName);
			if(pValue == null) return null;
		}
		return pValue;
	}

	public String getProperty(String propName) {
		// The value is cast to String, so this getter expects string values like those
		// loadProperties stores.
		String pValue = (String) this.propertyMap.get(propName);
		//如果属性参数找不到，将'.'替换成"_"再找一次
		//为了配置文件(properties)和程序之间良好的兼容性
		//如在env.xml中的属性ATTDEAL.BTCFGNAME对应
		//程序getProperty("ATTDEAL_BTCFGNAME")
		//或getProperty("ATTDEAL.BTCFGNAME")均有效
		if (StringUtil.isEmpty(pValue)) {
			String newName = propName.replace(DOT,HYPEN);
			pValue = (String) this.propertyMap.get(newName);
			if(pValue == null) return null;
		}
		return pValue;
	}

	/**
	 * 获取字符串型属性
	 * 
	 * @param propName
	 *            属性名
	 * @param defaultvalue
	 *            默认值
	 */
	public String getProperty(String propName, String defaultvalue) {
		String pValue = (String) this.propertyMap.get(propName);
		if (StringUtil.isEmpty(pValue)) {
			String newName = propName.replace(DOT,HYPEN);
			pValue = (String) this.propertyMap.get(newName);
			if(pValue == null) return defaultvalue;
		}
		return pValue;
	}
	
	public boolean hasProperty(String propName) {
		// A blank value with no underscore form reads as absent.
		if (this.getProperty(propName) != null ) {
			return true;
		}
		return false;
	}
}
