/*
 * Builds a BetweenFilter from a pattern value that holds the begin and end texts separated by a
 * pipe. For example, "START|END" gives begin START and end END.
 */
package dataq.core.etl.filter.factory;

import dataq.core.etl.filter.BetweenFilter;
import dataq.core.etl.filter.EtlFilter;
import dataq.core.xml.XmlObject;
import dataq.util.StringUtil;

public class BetweenMethodFilterFactory extends ETLFilterFactory {

	public BetweenMethodFilterFactory() {}

	@Override
	public EtlFilter createObject() {
		XmlObject xoETL=this.getXmlObject();
		String strPattern=xoETL.getString("pattern");
		String[] tokens=StringUtil.split(strPattern,"|");
		// Only the first two tokens are used; any further pipe-separated parts are ignored.
		return new BetweenFilter(tokens[0],tokens[1]);
	}

}
