/*
 * Passes every line whose text does not contain the given string, using a plain substring test
 * rather than a regular expression.
 */
package dataq.core.etl.filter;

import dataq.core.etl.Line;

public class ExcludeFilter implements EtlFilter {
	String filterRegex;
	public ExcludeFilter(String filterRegex) {
		this.filterRegex=filterRegex;
	}
	@Override
	public boolean doFilter(Line line) {
		if (!line.getData().contains(filterRegex)) return Boolean.TRUE;
		return Boolean.FALSE;
	}

}
