/*
 * Passes only lines whose text contains the given string, using a plain substring test rather than
 * a regular expression match.
 */
package dataq.core.etl.filter;

import dataq.core.etl.Line;

public class IncludeFilter implements EtlFilter {
	String filterRegex;

	public IncludeFilter(String filterRegex) {
		this.filterRegex=filterRegex;
	}

	@Override
	public boolean doFilter(Line line) {
		// without a pattern every line passes
		if (this.filterRegex==null) return Boolean.TRUE;
		if (line.getData().contains(filterRegex)) return Boolean.TRUE;
		return Boolean.FALSE;
	}

}
