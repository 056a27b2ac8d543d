/*
 * Builds a CountingKeywordExtractor for the keyword method from the single keyword value on the
 * bound element.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.etl.extractor.CountingKeywordExtractor;
import dataq.core.etl.extractor.Extractor;
import dataq.core.xml.XmlObject;

public class CountingKeywordExtractorFactory extends ExtractorFactory {

	public CountingKeywordExtractorFactory() {}

	@Override
	public Extractor createObject() {
		XmlObject xoETL=this.getXmlObject();
		String keyword=xoETL.getString("keyword");
		return new CountingKeywordExtractor(keyword);
	}
	
	/**
	 * An empty override, so nothing more is applied to the extractor after createObject returns.
	 */
	@Override
	public void setAttributes(Extractor ex) {	}

}
