/*
 * Builds an IncludeFilter from the bound element's pattern value; this is the factory used when a
 * filter element names no method.
 */
package dataq.core.etl.filter.factory;

import dataq.core.etl.filter.EtlFilter;
import dataq.core.etl.filter.IncludeFilter;
import dataq.core.xml.XmlObject;

public class IncludeFilterFactory extends ETLFilterFactory {

	public IncludeFilterFactory() {}

	@Override
	public EtlFilter createObject() {
		XmlObject xoETL=this.getXmlObject();
		String strPattern=xoETL.getString("pattern");
		return new IncludeFilter(strPattern);
	}

}
