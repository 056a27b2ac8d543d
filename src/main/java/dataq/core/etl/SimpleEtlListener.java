/*
 * Listener that only prints progress to standard output: a fixed message at start and end, and one
 * per line.
 */
package dataq.core.etl;

public class SimpleEtlListener implements EtlListener {

	@Override
	public void etlStart() {
		System.out.println("etl start");
	}

	@Override
	public void etlRun(Line line) {
		System.out.println("extract line [" + line +"]");
	}

	@Override
	public void etlEnd() {
		System.out.println("etl end");
	}

}
