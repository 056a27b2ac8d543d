/*
 * Contract for building an object of type T from an XmlObject node.
 */
package dataq.core.xml;

public interface IXmlFactory<T> {
	T createObject(XmlObject xo);
}
