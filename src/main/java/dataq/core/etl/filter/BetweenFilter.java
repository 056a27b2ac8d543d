package dataq.core.etl.filter;

import dataq.core.etl.Line;

/**
 * Stateful and per-stream: passes the lines from one containing the begin text up to and
 * including the next one containing the end text.
 */
public class BetweenFilter implements EtlFilter {
	private String beginRegx,endRegx;
	private boolean inside=Boolean.FALSE;

	public BetweenFilter(String beginRegx,String endRegx) {
		this.beginRegx=beginRegx;
		this.endRegx=endRegx;
	}
	
	@Override
	public boolean doFilter(Line rawrec) {
		String s=rawrec.getData();
		if (!inside) {
			if (!s.contains(beginRegx)) return Boolean.FALSE;
			inside=Boolean.TRUE;
			return Boolean.TRUE;
		}
		if (s.contains(endRegx)) inside=Boolean.FALSE;
		return Boolean.TRUE;
	}

}
