package dataq.core.etl.extractor;

import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;
import dataq.util.DateTime;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Pairs each line matching the begin pattern with the next line matching the end pattern. The
 * patterns are regular expressions whose first group, or whole match, is the txcode. At the end
 * one record per pair is sent: txcode, begin and end line numbers, the seconds between the two
 * lines' times, and bad when the begin or the end was never found.
 */
public class BeginEndExtractor extends Extractor {
	private String beginPattern;
	private String endPattern;
	private Status status = Status.NOT_START;
	private List<ResultEntry> entrylist = new ArrayList<ResultEntry>();
	private Pattern begin;
	private Pattern end;
	private DateTime beginTime;
	private Schema schema = Schema.fromString("txcode begin_line:i end_line:i elapsed:i bad:b");

	public BeginEndExtractor(String beginPattern, String endPattern) {
		this.beginPattern = beginPattern;
		this.endPattern = endPattern;
		this.begin = Pattern.compile(beginPattern);
		this.end = Pattern.compile(endPattern);
	}

	private static String txcode(Matcher m) {
		return m.groupCount() > 0 ? m.group(1) : m.group();
	}

	@Override
	public void etlRun(Line rlog) {
		String sData = rlog.getData();
		Matcher mb = begin.matcher(sData);
		Matcher me = end.matcher(sData);
		switch (status) {
		case FOUND_BEGIN: {
			// The open entry ends here, or is left without an end when another begin comes first.
			if (me.find()) {
				ResultEntry entry = entrylist.get(entrylist.size() - 1);
				entry.endLine = rlog.getLineno();
				entry.elapsed = DateTime.seconds(rlog.getDateTime(), beginTime);
				status = Status.FOUND_END;
				break;
			}
		}
		case NOT_START:
		case FOUND_END: {
			if (mb.find()) {
				ResultEntry entry = new ResultEntry();
				entry.txcode = txcode(mb);
				entry.beginLine = rlog.getLineno();
				beginTime = rlog.getDateTime();
				entrylist.add(entry);
				status = Status.FOUND_BEGIN;
			} else if (me.find()) {
				ResultEntry entry = new ResultEntry();
				entry.txcode = txcode(me);
				entry.endLine = rlog.getLineno();
				entrylist.add(entry);
			}
			break;
		}
		}
	}

	@Override
	public void etlEnd() {
		for (ResultEntry entry : entrylist) {
			Record rec = new Record(schema);
			rec.setString(0, entry.txcode);
			rec.setNumber(1, entry.beginLine);
			rec.setNumber(2, entry.endLine);
			rec.setNumber(3, entry.elapsed);
			rec.setObject(4, entry.isBad());
			getConsumer().process(rec);
		}
		super.etlEnd();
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
