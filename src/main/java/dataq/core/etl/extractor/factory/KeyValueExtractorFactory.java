/*
 * Builds a KeyValueExtractor whose delimiter comes from the bound element's delimiter value, with
 * a pipe as the default when none is given.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.etl.extractor.Extractor;
import dataq.core.etl.extractor.KeyValueExtractor;
import dataq.core.xml.XmlObject;

public class KeyValueExtractorFactory extends ExtractorFactory {

	public KeyValueExtractorFactory() {}

	@Override
	public Extractor createObject() {
		XmlObject xoETL=this.getXmlObject();
		KeyValueExtractor ex= new KeyValueExtractor();
		ex.setDelimiter(xoETL.getString("delimiter","|"));
		return ex;
	}

}
