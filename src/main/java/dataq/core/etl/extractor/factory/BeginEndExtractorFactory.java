/*
 * Builds a BeginEndExtractor for the pair method from the bound element's beginpattern and
 * endpattern values.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.etl.extractor.BeginEndExtractor;
import dataq.core.etl.extractor.Extractor;
import dataq.core.xml.XmlObject;

public class BeginEndExtractorFactory extends ExtractorFactory {

	public BeginEndExtractorFactory() {}

	@Override
	public Extractor createObject() {
		XmlObject xoETL=this.getXmlObject();
		// Neither value is checked here before it reaches the constructor.
		return new BeginEndExtractor(
				xoETL.getString("beginpattern"),
				xoETL.getString("endpattern")
				);
	}

}
