/*
 * Builds an ExcludeFilter from the pattern attribute of the XML element held by this factory.
 * ExcludeFilter decides how the pattern is matched.
 */
package dataq.core.etl.filter.factory;

import dataq.core.etl.filter.EtlFilter;
import dataq.core.etl.filter.ExcludeFilter;
import dataq.core.xml.XmlObject;

public class ExcludeFilterFactory extends ETLFilterFactory {

	public ExcludeFilterFactory() {}

	@Override
	public EtlFilter createObject() {
		XmlObject xoETL=this.getXmlObject();
		String strPattern=xoETL.getString("pattern");
		return new ExcludeFilter(strPattern);
	}

}
