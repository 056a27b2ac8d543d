/*
 * Builds a SplitExtractor and gives it a schema from one of two sources. The first is an inline
 * schema attribute, parsed by Schema.fromString with DataType.STRING, with its delimiter taken
 * from the delimiter value (a single space by default). The second is a schema child element,
 * parsed by Schema.fromXML.
 */
package dataq.core.etl.extractor.factory;

import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Schema;
import dataq.core.etl.extractor.Extractor;
import dataq.core.etl.extractor.SplitExtractor;
import dataq.core.xml.XmlObject;

public class SplitExtractorFactory extends ExtractorFactory {

	public SplitExtractorFactory() {}

	@Override
	public Extractor createObject() {
		Schema schema;
		XmlObject xoETL=this.getXmlObject();
		SplitExtractor ex=new SplitExtractor(		);
		String strSchema=xoETL.getString("schema");
		// The inline attribute wins: when it is present, any schema child element is ignored.
		if (strSchema!=null) {
			schema=Schema.fromString(strSchema,DataType.STRING);
			schema.setDelimiter(xoETL.getString("delimiter"," "));
			ex.setSchema(schema);
			return ex;
		}
		
		XmlObject xoSchema=xoETL.getFirstChild("schema");
		schema=Schema.fromXML(xoSchema);
		// If Schema.fromXML returns null, creation stops with a RuntimeException that includes the
		// element's text.
		if (schema==null) throw new RuntimeException("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u0773\ufffd\u0221\u02a7\ufffd\ufffd["+xoETL.toString()+"],\u03b4\u05b8\ufffd\ufffdschema");
		ex.setSchema(schema);
		return ex;
	}
}
