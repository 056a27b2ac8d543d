/*
 * Base for factories that build validators from XML configuration. A static registry maps a method
 * name to a factory class name, starts with three entries and keeps insertion order.
 */
package dataq.core.validate;

import dataq.core.xml.XmlObject;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class ValidatorFactory {
	static Map<String, String> factoryMap = new LinkedHashMap<String, String>();
	static {
		factoryMap.put("required", "dataq.core.validate.factory.RequiredValidatorFactory");
		factoryMap.put("size", "dataq.core.validate.factory.SizeValidatorFactory");
		factoryMap.put("string", "dataq.core.validate.factory.StringValidatorFactory");
	}

	/**
	 * Refuses a name already mapped by returning false, so built-in entries cannot be replaced; a
	 * name mapped to null counts as free.
	 */
	public static boolean registerFactory(String methodName, String factoryClass) {
		if (factoryMap.get(methodName) != null) {
			return false;
		} else {
			factoryMap.put(methodName, factoryClass);
			return true;
		}
	}

	/**
	 * Returns null unless a subclass overrides it.
	 */
	public Validator createValidator(XmlObject config) {
		return null;
	}
}
