/*
 * Builds an XmlObject tree from a file path, XML text, a stream or a URL. All four routes share
 * one SAX parse, which wraps any failure in a RuntimeException that names the source. The handler
 * keeps a stack of open elements and a matching stack of text buffers, so each piece of text
 * belongs to the innermost open element.
 */
package dataq.core.xml;

import java.io.File;
import java.io.InputStream;
import java.io.StringReader;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.Deque;

import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.helpers.DefaultHandler;

/**
 * 把XML解析为XmlObject树: 属性按文档顺序, 文本或CDATA去掉首尾空白后作为内容
 */
public class XmlParser {

	public static XmlObject parseXML(String file) {
		File f = new File(file);
		// Checked first so that a missing file reports its absolute path instead of a parser
		// error.
		if (!f.exists()) {
			throw new RuntimeException("文件不存在[" + f.getAbsolutePath() + "]");
		}
		return parse(new InputSource(f.toURI().toString()), file);
	}

	public static XmlObject parseXmlString(String xml) {
		// The whole XML text serves as the source label in any error message.
		return parse(new InputSource(new StringReader(xml)), xml);
	}

	public static XmlObject parseStream(InputStream in) {
		return parse(new InputSource(in), "stream");
	}

	public static XmlObject parseURL(URL url) {
		return parse(new InputSource(url.toString()), url.toString());
	}

	private static XmlObject parse(InputSource source, String from) {
		try {
			Handler handler = new Handler();
			SAXParserFactory.newInstance().newSAXParser().parse(source, handler);
			return handler.root;
		} catch (Exception e) {
			throw new RuntimeException("XML解析失败[" + from + "]", e);
		}
	}

	private static class Handler extends DefaultHandler {
		XmlObject root;
		/**
		 * The two stacks move together: each start tag pushes one element and one buffer, and each
		 * end tag pops one of each.
		 */
		Deque<XmlObject> elements = new ArrayDeque<XmlObject>();
		Deque<StringBuilder> texts = new ArrayDeque<StringBuilder>();

		@Override
		public void startElement(String uri, String localName, String qName, Attributes attrs) {
			XmlObject xo = new XmlObject(qName);
			for (int i = 0; i < attrs.getLength(); i++) {
				xo.setString(attrs.getQName(i), attrs.getValue(i));
			}
			if (elements.isEmpty()) {
				root = xo;
			} else {
				// The top of the stack is the nearest open ancestor, which becomes the parent.
				elements.peek().addElement(xo);
			}
			elements.push(xo);
			texts.push(new StringBuilder());
		}

		@Override
		public void characters(char[] ch, int start, int length) {
			// SAX may deliver text in several chunks, so the chunks are collected and stored only
			// when the element ends.
			texts.peek().append(ch, start, length);
		}

		@Override
		public void endElement(String uri, String localName, String qName) {
			// Text on both sides of a child element is joined. For <a> x <b/> y </a>, the buffer
			// holds " x  y " and a gets "x  y".
			String text = texts.pop().toString().trim();
			XmlObject xo = elements.pop();
			// Text that is only whitespace leaves the content unset.
			if (!text.isEmpty()) {
				xo.setContent(text);
			}
		}
	}
}
