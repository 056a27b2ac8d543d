package dataq.util;

import com.thoughtworks.xstream.XStream;
import com.thoughtworks.xstream.converters.collections.MapConverter;

import dataq.core.ValueObject;

public class XStreamUtil {

	/**
	 * ValueObject extends LinkedHashMap and is converted as a map; on Java 17 its inherited fields
	 * cannot be read by reflection.
	 */
	private static XStream createXStream() {
		XStream xStream = new XStream();
		xStream.registerConverter(new MapConverter(xStream.getMapper(), ValueObject.class));
		return xStream;
	}

	/**
	 * 将对象转化为XML格式的字符串
	 * 
	 * @param o
	 *            要转换的对象
	 */
	public static String toXmlString(Object o) throws Exception {
		return createXStream().toXML(o);
	}

	/**
	 * 将XML字符串转换为对象
	 * 
	 * @param xmlString
	 *            xml 字符串
	 */
	public static Object fromXmlString(String xmlString) {
		XStream xStream = createXStream();
		// Deserialization is limited to types under the dataq package tree.
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypesByWildcard(new String[] { "dataq.**" });
		return xStream.fromXML(xmlString);
	}

}
