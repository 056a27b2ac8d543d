/*
 * A stateful filter that drops every line until one contains the begin text. After that it passes
 * up to n of the lines that follow, as long as they do not contain the begin text. Lines that
 * repeat the begin text are dropped and are not counted.
 */
package dataq.core.etl.filter;

import dataq.core.etl.Line;

public class NextlinesFilter implements EtlFilter {
	private enum Status {INIT,INCLUDE,FINISH};
	private Status status=Status.INIT;
	private String beginRegex;
	private int n;
	private int count=0;
	public NextlinesFilter(String beginRegex,int n) {
		this.beginRegex=beginRegex;
		this.n=n;
	}
	
	/**
	 * Defaults to passing a single line after the begin match.
	 */
	public NextlinesFilter(String beginRegex) {
		this(beginRegex,1);
	}

	@Override
	public boolean doFilter(Line rawrec) {
		String s=rawrec.getData();
		if (status==Status.FINISH)  return Boolean.FALSE;
		else if (status==Status.INIT) {
			if (s.contains(this.beginRegex)) status=Status.INCLUDE;
			return Boolean.FALSE;
		}
		else if (status==Status.INCLUDE) {
			if (s.contains(this.beginRegex))  return Boolean.FALSE;
			else {
				count++;
				// Example with n=2: the lines after the begin line give true, then true, then
				// false from then on. count keeps rising and is never reset.
				if (count>this.n) return Boolean.FALSE;
				else return Boolean.TRUE;
			}
		}
		else {
			return Boolean.FALSE;
		}
	}

	
}
