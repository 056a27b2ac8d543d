/*
 * Builds a NextlinesFilter from the bound element's pattern and count values. count defaults to 1,
 * so only the first non-begin line after the match passes.
 */
package dataq.core.etl.filter.factory;

import dataq.core.etl.filter.EtlFilter;
import dataq.core.etl.filter.NextlinesFilter;
import dataq.core.xml.XmlObject;

public class NextlinesFilterFactory extends ETLFilterFactory {
	

	public NextlinesFilterFactory() {}

	@Override
	public EtlFilter createObject() {
		XmlObject xoETL=this.getXmlObject();
		String strPattern=xoETL.getString("pattern");
		int count=xoETL.getInt("count",1);
		return new NextlinesFilter(strPattern,count);
	}

}
