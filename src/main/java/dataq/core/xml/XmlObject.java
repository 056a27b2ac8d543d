/*
 * Represents one XML element as a tree node: a tag, attributes inherited from ValueObject,
 * optional text content, an ordered child list and a parent link. Static factories build trees
 * through XmlParser, and fluent methods build them in code. addElement and removeChild keep the
 * parent link in step with the child list, and toXML and toHtml walk the tree recursively to
 * render indented text.
 */
package dataq.core.xml;

import dataq.core.ValueObject;
import dataq.core.textfile.TextFileWriter;
import dataq.util.AESHelper;
import dataq.util.Debug;
import dataq.util.KV;
import dataq.util.KVList;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class XmlObject extends ValueObject {
	/**
	 * Child order is insertion order and is the order in which children are rendered.
	 */
	private List<XmlObject> subelements = new ArrayList<XmlObject>(2);
	private String tag;
	private String content;
	/**
	 * Null for a root; set by both addElement overloads and cleared by removeChild, while
	 * removeChildByName and removeElement leave it as it was.
	 */
	private XmlObject parent = null;

	public static XmlObject fromFile(String xmlFile) {
		// An encrypted file is decoded to a temporary file and that copy is parsed; a plain file
		// is parsed in place.
		AESHelper helper = new AESHelper(new File(xmlFile));
		if (helper.isEncrypted()) {
			File tempFile = helper.decodeToTemp();
			Debug.println("XmlObject:parsing encoded file :" + xmlFile);
			return XmlParser.parseXML(tempFile.getAbsolutePath());
		} else {
			return XmlParser.parseXML(xmlFile);
		}
	}

	public static XmlObject fromString(String xmlString) {
		return XmlParser.parseXmlString(xmlString);
	}
	
	public static XmlObject fromStream(InputStream in) {
		return XmlParser.parseStream(in);
	}

	public static XmlObject fromURL(URL url) {
		return XmlParser.parseURL(url);
	}

	/**
	 * Without a tag name the element is tagged xml.
	 */
	public static XmlObject create() {
		return new XmlObject("xml");
	}

	public XmlObject tag(String tag) {
		this.setTag(tag);
		return this;
	}

	public static XmlObject create(String tagName) {
		return new XmlObject(tagName);
	}

	public XmlObject prop(String name, String value) {
		this.setString(name, value);
		return this;
	}

	public XmlObject prop(String name, Object value) {
		this.setObject(name, value);
		return this;
	}

	public XmlObject child(XmlObject child) {
		this.addElement(child);
		return this;
	}

	public XmlObject props(String strProps) {
		for (KV kv : KVList.fromString(strProps).kvList()) {
			this.setString(kv.getKey(), kv.getValue());
		}
		return this;
	}

	public XmlObject(String tag) {
		this.tag = tag;
	}

	public boolean tagEquals(String theName) {
		// Compares ignoring case; a null tag throws NullPointerException.
		return this.tag.equalsIgnoreCase(theName);
	}

	/**
	 * Only fills attributes this node lacks: with a=1 here and a=2, b=3 in xo, the result is a=1,
	 * b=3; values are copied as strings.
	 */
	public void mergeAttributes(XmlObject xo) {
		for (String key : xo.keySet()) {
			if (this.hasAttr(key)) {
				continue;
			}
			this.setString(key, xo.getString(key));
		}
	}

	public boolean hasChild() {
		if (subelements.size() > 0) {
			return true;
		} else {
			return false;
		}
	}

	public String getTag() {
		return tag;
	}

	public void setTag(String tag) {
		this.tag = tag;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getContent() {
		return content;
	}

	public void setParent(XmlObject parent) {
		this.parent = parent;
	}

	/**
	 * An out-of-range position throws IndexOutOfBoundsException from the list.
	 */
	public XmlObject getChildAt(int pos) {
		if (this.subelements == null) {
			return null;
		} else {
			return this.subelements.get(pos);
		}
	}

	/**
	 * Matches the name attribute, not the tag, ignoring case, and returns the first match.
	 */
	public XmlObject getChildByName(String name) {
		if (name == null) {
			return null;
		}
		for (XmlObject xmlChild : this.subelements) {
			if (name.equalsIgnoreCase(xmlChild.getString("name"))) {
				return xmlChild;
			}
		}
		return null;
	}

	/**
	 * Clears the child's parent even when the child was not in this list.
	 */
	public void removeChild(XmlObject child) {
		this.subelements.remove(child);
		child.parent = null;
	}

	public void removeChildByName(String name) {
		XmlObject xmlChild = this.getChildByName(name);
		if (xmlChild != null) {
			this.subelements.remove(xmlChild);
		}
	}

	/**
	 * Matches the tag ignoring case; a null etype throws NullPointerException.
	 */
	public XmlObject getFirstChild(String etype) {
		Iterator ita = this.subelements.iterator();
		for (XmlObject te; ita.hasNext();) {
			te = (XmlObject) ita.next();
			if (etype.equalsIgnoreCase(te.getTag())) {
				return te;
			}
		}
		return null;
	}

	/**
	 * Returns the internal list itself, so changes through it change this node's children without
	 * updating parent links.
	 */
	public List<XmlObject> children() {
		return this.subelements;
	}

	/**
	 * A null type returns the internal list; any other type returns a new filtered list.
	 */
	public List<XmlObject> children(String elementType) {
		if (elementType == null) {
			return this.subelements;
		}
		List<XmlObject> retlist = new ArrayList<XmlObject>(4);
		for (Iterator ita = this.subelements.iterator(); ita != null && ita.hasNext();) {
			XmlObject te = (XmlObject) ita.next();
			if (te.getTag().equalsIgnoreCase(elementType)) {
				retlist.add(te);
			}
		}
		return retlist;
	}

	public XmlObject removeElement(int position) {
		this.subelements.remove(position);
		return this;
	}

	/**
	 * A null child is ignored. The child is not removed from any earlier parent's list, so it can
	 * end up in two lists.
	 */
	public XmlObject addElement(XmlObject te) {
		if (te == null) {
			return this;
		}
		this.subelements.add(te);
		te.setParent(this);
		return this;
	}

	/**
	 * Inserts at pos, shifting later children; pos must be within 0 to the current size.
	 */
	public XmlObject addElement(int pos, XmlObject te) {
		this.subelements.add(pos, te);
		te.setParent(this);
		return this;
	}

	public XmlObject getParent() {
		return this.parent;
	}

	public String toXML() {
		return this.toXML(0);
	}

	public String toHtml() {
		return this.toHtml(0);
	}

	/**
	 * Supplies the text both renderers write; it returns content unchanged.
	 */
	public String renderContent() {
		return content;
	}

	public void writeTo(File xmlFile) {
		TextFileWriter writer = TextFileWriter.fromFile(xmlFile);
		writer.write(String.format("<?xml version='1.0' encoding='%s'?>\n", "utf-8"));
		writer.write(this.toXML());
		writer.close();
	}

	/**
	 * The declaration names the same charset the file is written in.
	 */
	public void writeTo(File xmlFile, String charset) {
		// The file is written in the charset the header names.
		TextFileWriter writer = TextFileWriter.fromFile(xmlFile, charset);
		writer.write(String.format("<?xml version='1.0' encoding='%s'?>\n", charset));
		writer.write(this.toXML());
		writer.close();
	}

	/**
	 * Same layout as toXML, except leaf content is written without a CDATA wrapper.
	 */
	public String toHtml(int indent) {
		String strspace = "                                          ";
		String subspace = strspace.substring(0, indent);
		subspace += subspace;
		StringBuffer sb = new StringBuffer();
		String tagname = this.getTag();
		String tagcontent = this.renderContent();

		sb.append(subspace + "<" + tagname);
		sb.append(this.renderAttributes());
		if (!this.subelements.isEmpty()) {
			sb.append(">");
			for (int i = 0; i < this.subelements.size(); i++) {
				XmlObject te = this.subelements.get(i);
				sb.append("\n" + te.toHtml(indent + 1));
			}
			// Non-blank content follows the last child on its own line at this element's indent.
			if (tagcontent != null && !tagcontent.trim().isEmpty()) {
				sb.append("\n" + subspace + tagcontent);
			}
			sb.append("\n" + subspace + "</" + tagname + ">");
		} else if (tagcontent != null && !tagcontent.trim().isEmpty()) {
			// Content goes on its own line, then the closing tag.
			sb.append(">\n" + subspace + tagcontent);
			sb.append("\n" + subspace + "</" + tagname + ">");
		} else {
			// With no children and null or blank content, the element closes itself.
			sb.append("/>");
		}
		return sb.toString();
	}

	/**
	 * Indentation is two spaces per level, cut from a fixed blank literal, so indent 3 gives six
	 * spaces; an indent beyond the literal's length throws StringIndexOutOfBoundsException.
	 */
	public String toXML(int indent) {
		String strspace = "                                          ";
		String subspace = strspace.substring(0, indent);
		subspace += subspace;
		StringBuffer sb = new StringBuffer();
		String tagname = this.getTag();
		String tagcontent = this.renderContent();

		sb.append(subspace + "<" + tagname);
		sb.append(this.renderAttributes());
		if (!this.subelements.isEmpty()) {
			sb.append(">");
			for (int i = 0; i < this.subelements.size(); i++) {
				XmlObject te = this.subelements.get(i);
				// Each child is rendered one level deeper on its own line.
				sb.append("\n" + te.toXML(indent + 1));
			}
			if (tagcontent != null && !tagcontent.trim().isEmpty()) {
				sb.append("\n" + subspace + tagcontent);
			}
			sb.append("\n" + subspace + "</" + tagname + ">");
		} else if (tagcontent != null && !tagcontent.trim().isEmpty()) {
			// Leaf content is wrapped in CDATA, with the markers on their own lines at column
			// zero, so the text is written as is.
			sb.append(">\n<![CDATA[\n" + subspace + tagcontent);
			sb.append("\n]]>\n" + subspace + "</" + tagname + ">");
		} else {
			sb.append("/>");
		}
		return sb.toString();
	}
}
