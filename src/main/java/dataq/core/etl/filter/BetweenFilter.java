package dataq.core.etl.filter;

import dataq.core.etl.Line;

/**
 * Every line is rejected regardless of the stored begin and end patterns.
 */
public class BetweenFilter implements EtlFilter {
	private String beginRegx,endRegx;

	public BetweenFilter(String beginRegx,String endRegx) {
		this.beginRegx=beginRegx;
		this.endRegx=endRegx;
	}
	
	@Override
	public boolean doFilter(Line rawrec) {
		return Boolean.FALSE;
	}

}
