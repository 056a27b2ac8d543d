/*
 * Abstract base for building a T tied to an XmlObject: subclasses create the instance in
 * createObject and fill it in setAttributes. The node comes from the constructor or setXmlObject,
 * and stays null after the no-argument constructor until setXmlObject is called.
 */
package dataq.core.xml;

/**
 * @param <T>
 */

public abstract class XmlObjectFactory<T> {
	private XmlObject xmlObject;
	
	public XmlObjectFactory() {
		
	}
	
	public XmlObjectFactory(XmlObject xo) {
		this.xmlObject = xo;
	}
	
	public XmlObject getXmlObject() {
		return xmlObject;
	}
	
	public void setXmlObject(XmlObject xmlObject) {
		this.xmlObject = xmlObject;
	}
	
	/**
	 * 创建对象实例
	 */
	public abstract T createObject();
	
	/**
	 * 设置对象属性
	 * @param target
	 */
	public abstract void setAttributes(T target);
}
