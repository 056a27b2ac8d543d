package dataq.util;

import com.thoughtworks.xstream.XStream;

public class XStreamUtil {

	/**
	 * 将对象转化为XML格式的字符串
	 * 
	 * @param o
	 *            要转换的对象
	 */
	public static String toXmlString(Object o) throws Exception {
		XStream xStream = new XStream();
		return xStream.toXML(o);
	}

	/**
	 * 将XML字符串转换为对象
	 * 
	 * @param xmlString
	 *            xml 字符串
	 */
	public static Object fromXmlString(String xmlString) {
		XStream xStream = new XStream();
		// Deserialization is limited to types under the dataq package tree.
		XStream.setupDefaultSecurity(xStream);
		xStream.allowTypesByWildcard(new String[] { "dataq.**" });
		Object o = xStream.fromXML(xmlString);
		return o;
	}

}
