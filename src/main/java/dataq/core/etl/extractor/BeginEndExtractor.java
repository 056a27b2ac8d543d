package dataq.core.etl.extractor;

import dataq.core.etl.Line;

import java.util.ArrayList;
import java.util.List;

/**
 * Tracks a state per line for begin and end patterns; every state currently leaves the line
 * unhandled.
 */
public class BeginEndExtractor extends Extractor {
	private String beginPattern;
	private String endPattern;
	private Status status = Status.NOT_START;
	private List<ResultEntry> entrylist = new ArrayList<ResultEntry>();

	public BeginEndExtractor(String beginPattern, String endPattern) {
		this.beginPattern = beginPattern;
		this.endPattern = endPattern;
	}

	@Override
	public void etlRun(Line rlog) {
		String sData = rlog.getData();
		switch (status) {
		case NOT_START: {
			break;
		}
		case FOUND_BEGIN: {
			break;
		}
		case FOUND_END: {
			break;
		}

		}
	}

	private static enum Status {
		NOT_START, FOUND_BEGIN, FOUND_END
	}

	private class ResultEntry {
		String txcode;
		int beginLine;
		int endLine;
		int elapsed;

		/**
		 * An entry is bad when either line number is still 0, meaning its begin or its end was
		 * never found.
		 */
		public boolean isBad() {
			if (beginLine * endLine == 0) {
				return true;
			} else {
				return false;
			}
		}
	}

}
