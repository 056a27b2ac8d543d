/*
 * Builds extractors, from XML through ExtractorFactory or directly, and runs them through
 * EtlSource over a file or an in-memory reader. The run helpers attach a consumer that collects
 * each emitted record's text, add a single extractor and execute it. The results are read straight
 * after execute returns. The checks cover keyword counts, line filters, begin/end pairing, record
 * and grok splitting, schema-driven CSV parsing, the script helper functions and key/value
 * splitting.
 */
package dataq.core.etl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import dataq.TestHome;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.etl.extractor.Extractor;
import dataq.core.etl.extractor.ExtractorUtil;
import dataq.core.etl.extractor.KeyValueExtractor;
import dataq.core.etl.extractor.factory.ExtractorFactory;
import dataq.core.xml.XmlObject;

import java.io.File;
import java.io.StringReader;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * Extractors and filters as a library user builds them, run over files and readers.
 */
public class EtlTest {
	static final String LOG = "2026-12-12 10:00:01 INFO start TX1001\n"
			+ "2026-12-12 10:00:02 ERROR db timeout\n"
			+ "2026-12-12 10:00:03 INFO end TX1001\n"
			+ "2026-12-12 10:00:04 INFO start TX1002\n"
			+ "2026-12-12 10:00:05 ERROR disk full\n"
			+ "2026-12-12 10:00:06 INFO start TX1003\n"
			+ "2026-12-12 10:00:07 INFO end TX1003\n";

	/**
	 * Records are gathered as text in the order the consumer receives them.
	 */
	static List<String> run(Extractor ex, String text) {
		List<String> out = new ArrayList<>();
		ex.setConsumer(new DataConsumer<Record>() {
			@Override
			public void process(Record rec) {
				out.add(rec.toString());
			}
		});
		EtlSource.fromReader(new StringReader(text)).addExtractor(ex).execute();
		return out;
	}

	static List<String> run(String xml, String text) {
		return run(ExtractorFactory.createExtractor(XmlObject.fromString(xml)), text);
	}

	@Test
	public void keywordExtractorCountsMatchingLinesOfAFile() {
		File log = TestHome.write(TestHome.shared(), "etl/app.log", LOG);
		List<String> counts = new ArrayList<>();
		Extractor ex = ExtractorFactory.createExtractor(XmlObject.fromString("<extractor method=\"keyword\" keyword=\"ERROR\"/>"));
		ex.setConsumer(new DataConsumer<Record>() {
			@Override
			public void process(Record rec) {
				counts.add(rec.getString("cnt"));
			}
		});
		EtlSource.fromFile(log).addExtractor(ex).execute();
		assertEquals("[2]", counts.toString());
		assertEquals("[1]", run("<extractor method=\"keyword\" keyword=\"ERROR\"><filter method=\"include\" pattern=\"disk\"/></extractor>", LOG).toString());
	}

	@Test
	public void filtersPassOnlyTheirLines() {
		// The filter method and pattern are filled in per case. count is only exercised by
		// nextlines.
		String keyword = "<extractor method=\"keyword\" keyword=\"INFO\"><filter method=\"%s\" pattern=\"%s\" count=\"2\"/></extractor>";
		// The input has six INFO lines, the five in the log plus the extra one. Exclude removes
		// the three lines containing "start", leaving 3.
		assertEquals("[3]", run(String.format(keyword, "exclude", "start"), LOG + "x INFO y\n").toString());
		assertEquals("[2]", run(String.format(keyword, "between", "TX1001|TX1001"), LOG).toString());
		// With count 2 the window after the TX1002 match holds exactly one INFO line.
		assertEquals("[1]", run(String.format(keyword, "nextlines", "TX1002"), LOG).toString());
		// An unknown filter method makes the run throw.
		assertThrows(RuntimeException.class, () -> run(String.format(keyword, "sideways", "x"), LOG));
	}

	@Test
	public void pairExtractorMatchesBeginsWithEnds() {
		String pair = "<extractor method=\"pair\" beginpattern=\"start (TX\\d+)\" endpattern=\"end (TX\\d+)\"/>";
		// Each record is id|begin line|end line|0|flag. TX1002 has no end, so its end is 0 and its
		// flag is true; completed pairs carry false.
		assertEquals("[TX1001|1|3|0|false, TX1002|4|0|0|true, TX1003|6|7|0|false]", run(pair, LOG).toString());
		assertEquals("[TX9|0|1|0|true]", run(pair, "x end TX9\n").toString());
	}

	@Test
	public void recordAndGrokExtractorsSplitLinesIntoFields() {
		// The three-field schema keeps only the first three space-separated tokens of a line. A
		// filter without a method passes only lines containing its pattern, so only the two ERROR
		// lines produce records.
		assertEquals("[2026-12-12 10:00:02 ERROR, 2026-12-12 10:00:05 ERROR]",
				run("<extractor method=\"record\" schema=\"day time level\" delimiter=\" \"><filter pattern=\"ERROR\"/></extractor>", LOG).toString());
		// The regex named groups become the record fields, and the "noise" line matches nothing,
		// so it emits no record.
		Extractor grok = ExtractorFactory.createExtractor(XmlObject.fromString(
				"<extractor method=\"grok\"><grok><![CDATA[(?<ip>\\d+\\.\\d+\\.\\d+\\.\\d+) (?<verb>[A-Z]+)]]></grok></extractor>"));
		List<String> hits = new ArrayList<>();
		grok.setConsumer(new DataConsumer<Record>() {
			@Override
			public void process(Record rec) {
				hits.add(rec.getString("verb") + " " + rec.getString("ip"));
			}
		});
		EtlSource.fromReader(new StringReader("10.0.0.1 GET /a\nnoise\n10.0.0.2 POST /b\n")).addExtractor(grok).execute();
		assertEquals("[GET 10.0.0.1, POST 10.0.0.2]", hits.toString());
		// An extractor element without a method throws when it is created.
		assertThrows(RuntimeException.class, () -> run("<extractor/>", LOG));
	}

	@Test
	public void schemaExtractorsReadCsvAndDelimitedText() {
		// Names are separated by commas, and ":i" types qty as int. In CSV mode the header line is
		// skipped and the quoted "pear, x" stays one value. The record text joins fields with "|".
		Schema csv = Schema.fromString("name,qty:i");
		csv.setCSV(true);
		assertEquals("[apple|3, pear, x|7]", run(Extractor.fromSchema(csv), "name,qty\napple,3\n\"pear, x\",7\n").toString());
		Schema titled = Schema.fromString("name,qty:i");
		titled.setCSV(true);
		titled.setCSVHeaderLine(2);
		assertEquals("[apple|3]", run(Extractor.fromSchema(titled), "Stock report\nname,qty\napple,3\n").toString());
		Schema split = Schema.fromString("name,qty:i");
		// Outside CSV mode, "|" splits the lines. skiplines drops the header, and the blank line
		// yields no record.
		split.setSkiplines(1);
		assertEquals("[apple|3, -|5]", run(Extractor.fromSchema(split), "name|qty\napple|3\n\n-|5\n").toString());
	}

	@Test
	public void scriptHelpersReadWhatFollowsThePattern() throws Exception {
		// numAfter reads the digits right after the pattern and stops at "%", giving 42. It
		// returns null when the pattern is absent and throws ParseException when nothing follows
		// the pattern.
		assertEquals(42, ExtractorUtil.numAfter("pid 7 used=42%", "used=").intValue());
		assertNull(ExtractorUtil.numAfter("pid 7", "used="));
		assertThrows(ParseException.class, () -> ExtractorUtil.numAfter("7 used=", "used="));
		// wordsAfter returns the next word whether or not a space separates it from the pattern.
		// stringAfter returns the rest of the line, "bob home".
		assertEquals("bob|bob|bob home|bob", ExtractorUtil.wordsAfter("id 7 user bob home", "user") + "|" + ExtractorUtil.wordsAfter("x id=bob", "id=")
				+ "|" + ExtractorUtil.stringAfter("id 7 user bob home", "user") + "|" + ExtractorUtil.stringAfter("x id=bob", "id="));
		assertNull(ExtractorUtil.stringAfter("id 7", "user="));
	}

	@Test
	public void keyValueExtractorUsesItsDelimiter() {
		// With ";" separating the pairs, the comma stays inside the value "1,2". The record text
		// holds only the values, a then b.
		KeyValueExtractor ex = new KeyValueExtractor();
		ex.setDelimiter(";");
		assertEquals("[1,2|x]", run(ex, "a=1,2;b=x\n").toString());
	}
}
