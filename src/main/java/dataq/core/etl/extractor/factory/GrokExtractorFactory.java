/*
 * Builds a GrokExtractor from the text content of the bound element's first grok child, and throws
 * a RuntimeException when that child is absent.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.etl.extractor.Extractor;
import dataq.core.etl.extractor.GrokExtractor;
import dataq.core.xml.XmlObject;

public class GrokExtractorFactory extends ExtractorFactory {

	public GrokExtractorFactory() {}

	@Override
	public Extractor createObject() {
		XmlObject xoETL=this.getXmlObject();
		XmlObject xmlGrok=xoETL.getFirstChild("grok");
		if (xmlGrok==null) throw new RuntimeException("\u03b4\ufffd\ufffd\ufffd\ufffdGrok");
		return new GrokExtractor(xmlGrok.getContent());
	}

}
