/*
 * Tests one Line at a time; returning true lets it through and false rejects it.
 */
package dataq.core.etl.filter;

import dataq.core.etl.Line;

public interface EtlFilter {
	public boolean doFilter(Line rawrec);
}
