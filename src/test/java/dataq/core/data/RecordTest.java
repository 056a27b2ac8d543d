/*
 * Exercises the data layer as a library user would call it, with no engine running. Schemas built
 * from XML, a CSV header, a type string or a map parse text into records. Recordsets group,
 * cross-sum and sort those records, and QueryBuilder with the metric classes aggregates them per
 * dimension. Filters test single records, RecordsetUtil round-trips recordsets through files and
 * JSON, and readers drain into writers and consumers. Most tests start from the shared sales
 * schema and SALES text, and use the column and sorted helpers to turn results into comparable
 * strings.
 */
package dataq.core.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dataq.TestHome;
import dataq.core.data.schema.AndFilter;
import dataq.core.data.schema.CountDistinctMetric;
import dataq.core.data.schema.CountMetric;
import dataq.core.data.schema.DataType;
import dataq.core.data.schema.EqualFilter;
import dataq.core.data.schema.EqualWithCaseFilter;
import dataq.core.data.schema.FieldReducer;
import dataq.core.data.schema.IsEmptyFilter;
import dataq.core.data.schema.MaxMetric;
import dataq.core.data.schema.MinMetric;
import dataq.core.data.schema.OrFilter;
import dataq.core.data.schema.QueryBuilder;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;
import dataq.core.data.schema.SumMetric;
import dataq.core.xml.XmlObject;
import dataq.util.RecordsetUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.junit.jupiter.api.Test;

/**
 * Schemas, records, recordsets, queries, metrics, filters and readers as library calls.
 */
public class RecordTest {
	/**
	 * Fields are city, item, qty as int and price as double, in that order, so positional getters
	 * 0 to 3 address them in the same order.
	 */
	static Schema sales() {
		return Schema.fromXML(XmlObject.fromString("<schema delimiter=\",\"><field name=\"city\"/><field name=\"item\"/>"
				+ "<field name=\"qty\" data_type=\"int\"/><field name=\"price\" data_type=\"double\"/></schema>"));
	}

	/**
	 * The first line starts with '#' and salesData skips it as a header. The three data rows give
	 * Paris qty 3+4=7 and Rome qty 5, which later assertions rely on.
	 */
	static final String SALES = "# city,item,qty,price\nParis,apple,3,1.5\nRome,pear,5,2.0\nParis,pear,4,3.5\n";

	static Recordset salesData() {
		Schema schema = sales();
		Recordset rset = new Recordset(schema);
		// String.split drops trailing empty strings, so the final newline never reaches
		// parseRecord as a blank line.
		for (String line : SALES.split("\n")) {
			if (!line.startsWith("#")) {
				rset.addRecord(schema.parseRecord(line));
			}
		}
		return rset;
	}

	/**
	 * Reads one field from every record in the recordset's current order, so the result reflects
	 * whichever sort was set last. The List text form has the shape "[a, b]".
	 */
	static String column(Recordset rset, String field) {
		List<String> values = new ArrayList<>();
		for (Record rec : rset.getRecords()) {
			values.add(rec.getString(field));
		}
		return values.toString();
	}

	@Test
	public void schemasParseDelimitedAndCsvLinesAndSurviveTheirTextForm() {
		Schema schema = sales();
		// The dash in the int column parses to a null value. The numeric getters return zero for
		// it instead of failing, and toString writes the dash back unchanged.
		Record rec = schema.parseRecord("Oslo,fig,-,0.5");
		assertEquals("Oslo,fig,-,0.5", rec.toString());
		assertEquals(null, rec.getObject("qty"));
		assertEquals("0.0 0 0.0", rec.getFloat(2) + " " + rec.getLong(2) + " " + rec.getDouble(2));
		// The schema takes its field names from the file's header line, and a quoted value keeps
		// its embedded comma as a single field.
		Schema csv = Schema.fromCSVFile(TestHome.write(TestHome.shared(), "records/items.csv", "name,weight\n\"box, big\",3\n"));
		assertEquals("box, big", csv.parseRecord("\"box, big\",3").getString("name"));
		// Each name carries a one-letter type suffix. Printing the schema and parsing the printed
		// text again must give the same text, and the "f" suffix must come back as FLOAT.
		Schema typed = Schema.fromString("a:f b:b c:l d:d e:i f:s");
		assertEquals(typed.toString(), Schema.fromString(typed.toString()).toString());
		assertEquals(DataType.FLOAT, Schema.fromString(typed.toString()).getField("a").getDataType());
		// The TreeMap orders the keys n then s, which fixes the field order. A map-built schema
		// joins values with "|", which gives "2|x".
		Map<String, Object> map = new TreeMap<>(Map.of("n", 2, "s", "x"));
		assertEquals("2|x", Schema.fromMap(map).parseRecord(map).toString());
	}

	@Test
	public void recordsetsGroupSumAndSort() {
		Recordset rset = salesData();
		// City alone gives 2 groups, Paris and Rome. City with item gives 3 groups: Paris/apple,
		// Rome/pear and Paris/pear.
		assertEquals(2, rset.groupby("city").length);
		assertEquals(3, rset.groupby("city", "item").length);
		// Sums qty per city, giving Paris 3+4=7 and Rome 5. The rows are compared through sorted,
		// so their output order does not matter.
		Recordset byCity = rset.crossSum(rset.getSchema().getField("city"), new dataq.core.data.schema.Field[] { rset.getSchema().getField("qty") });
		assertEquals(Arrays.asList("Paris|7", "Rome|5"), sorted(byCity));
		// Index 2 is qty, so a descending sort gives 5, 4, 3. The later ascending sort on index 1,
		// item, puts apple first, and the order between the two pears is not checked.
		rset.setSortDesc(2);
		assertEquals("[5, 4, 3]", column(rset, "qty"));
		rset.setSortAsc(1);
		assertEquals("[apple, pear, pear]", column(rset, "item"));
	}

	/**
	 * Sorts record texts by natural order with a null comparator, so comparisons do not depend on
	 * the order in which a recordset emits rows.
	 */
	static List<String> sorted(Recordset rset) {
		List<String> lines = new ArrayList<>();
		for (Record rec : rset.getRecords()) {
			lines.add(rec.toString());
		}
		lines.sort(null);
		return lines;
	}

	@Test
	public void queryBuilderMetricsAggregatePerDimension() {
		Recordset rset = salesData();
		// Each row is city|count of item|sum of qty|max of price. For Paris that is 2 rows, 3+4=7
		// and max(1.5,3.5)=3.5; for Rome it is 1, 5 and 2.0.
		Recordset report = new QueryBuilder(rset).addDimension("city").addMetric(new CountMetric("item"))
				.addMetric(new SumMetric(rset.getSchema().getField("qty"))).addMetric(new MaxMetric(rset.getSchema().getField("price"))).build();
		assertEquals(Arrays.asList("Paris|2|7|3.5", "Rome|1|5|2.0"), sorted(report));
		// With no dimension the whole recordset collapses to one row: 2 distinct cities and a
		// minimum price of 1.5.
		assertEquals(Arrays.asList("2|1.5"), sorted(new QueryBuilder(rset).addMetric(new CountDistinctMetric("city"))
				.addMetric(new MinMetric(rset.getSchema().getField("price"))).build()));
		// Every value is negative, so a maximum seeded with zero would report 0.0 here instead of
		// -1.0.
		Recordset negative = new Recordset(Schema.fromString("v:d"));
		for (double v : new double[] { -3, -1, -2 }) {
			// Each createRecord adds a record to this recordset, which the query then reads.
			negative.createRecord().setNumber(0, v);
		}
		assertEquals(Arrays.asList("-1.0"), sorted(new QueryBuilder(negative).addMetric(new MaxMetric("v")).build()));
		// An unknown dimension name fails at addDimension itself, before build is called.
		assertThrows(RuntimeException.class, () -> new QueryBuilder(rset).addDimension("nosuch"));
	}

	@Test
	public void minAndMaxCountRecordsReadFromAFile() {
		// The file holds five rows, the three sales rows plus a fig row for each city. The minimum
		// qty is 3 for Paris (from 3, 4, 9) and 2 for Rome (from 5, 2), reported as doubles. The
		// maximum price is 3.5 for Paris (from 1.5, 3.5, 0.5) and 2.0 for Rome (from 2.0, 1.0).
		Recordset rset = RecordsetUtil.fromFile(TestHome.write(TestHome.shared(), "records/sales5.txt", SALES + "Rome,fig,2,1.0\nParis,fig,9,0.5\n"), sales());
		Recordset report = new QueryBuilder(rset).addDimension("city").addMetric(new MinMetric(rset.getSchema().getField("qty")))
				.addMetric(new MaxMetric(rset.getSchema().getField("price"))).build();
		assertEquals(Arrays.asList("Paris|3.0|3.5", "Rome|2.0|2.0"), sorted(report));
	}

	@Test
	public void fieldReducersFollowTheirMethod() {
		Recordset rset = salesData();
		// The method name is matched regardless of case, so "min" and "SUM" both resolve, while an
		// unknown name such as "median" throws.
		FieldReducer min = FieldReducer.create("min", "price");
		FieldReducer sum = FieldReducer.create("SUM", "qty");
		// Each reducer keeps a running value that count updates one record at a time. Minimum
		// price is 1.5 and summed qty is 3+5+4=12.
		for (Record rec : rset.getRecords()) {
			min.count(rec);
			sum.count(rec);
		}
		assertEquals(1.5, (Double) min.getValue());
		assertEquals(12.0, ((Number) sum.getValue()).doubleValue());
		assertThrows(RuntimeException.class, () -> FieldReducer.create("median", "qty"));
	}

	@Test
	public void recordFiltersCombine() {
		// Item is "Apple" with a capital letter, and the dash leaves price empty.
		Record rec = sales().parseRecord("Paris,Apple,3,-");
		dataq.core.data.schema.Field item = rec.getSchema().getField("item");
		// EqualFilter compares without regard to case, while EqualWithCaseFilter requires an exact
		// match, so only the first passes.
		assertTrue(new EqualFilter(item, "apple").apply(rec));
		assertFalse(new EqualWithCaseFilter(item, "apple").apply(rec));
		// A numeric value is compared against the int field qty.
		assertTrue(new EqualFilter(rec.getSchema().getField("qty"), 3).apply(rec));
		// Both parts hold: "APPLE" matches item ignoring case, and the dashed price counts as
		// empty.
		assertTrue(new AndFilter(new EqualFilter(item, "APPLE"), new IsEmptyFilter(rec.getSchema().getField("price"))).apply(rec));
		assertTrue(new OrFilter(new EqualWithCaseFilter(item, "x"), new EqualWithCaseFilter(item, "Apple")).apply(rec));
		// The And fails as soon as one part is false; item is not empty.
		assertFalse(new AndFilter(new IsEmptyFilter(item), new EqualFilter(item, "apple")).apply(rec));
	}

	@Test
	public void recordsetsRoundTripThroughJson() throws Exception {
		// The JSON form keeps field types, with qty as INT and the Rome price as a Double 2.0. The
		// rebuilt recordset prints with "|" where the original prints with its comma delimiter, so
		// the separators are swapped before comparing. JSON without records throws.
		Recordset rset = RecordsetUtil.fromFile(TestHome.write(TestHome.shared(), "records/sales.txt", SALES), sales());
		Recordset back = RecordsetUtil.fromJson(RecordsetUtil.toJson(rset).toString());
		assertEquals(rset.toString(), back.toString().replace("|", ","));
		assertEquals(DataType.INT, back.getSchema().getField("qty").getDataType());
		assertEquals(2.0, back.getRecords()[1].getObject("price"));
		assertThrows(Exception.class, () -> RecordsetUtil.fromJson("{\"fields\":[]}"));
	}

	@Test
	public void readersFeedWritersAndGroupsCloseTheirReaders() {
		List<String> closed = new ArrayList<>();
		List<String> written = new ArrayList<>();
		// Each reader returns name+1, then name+2, then null, which ends it. Tracing n: 0<2 gives
		// "a1" and n=1; 1<2 gives "a2" and n=2; 2<2 is false, so null.
		GroupDataReader<String> group = new GroupDataReader<>();
		for (String name : new String[] { "a", "b" }) {
			group.addReader(new DataReader<String>() {
				int n = 0;

				@Override
				public String read() {
					return n++ < 2 ? name + n : null;
				}

				@Override
				public void afterRead() {
					closed.add(name);
				}
			});
		}
		// The group drains its readers in the order they were added, a then b. afterWrite runs
		// once at the end and appends "end". Each inner reader's afterRead runs during
		// consumption, and group.afterRead calls them again in order.
		group.consumedWith(new DataWriter<String>() {
			@Override
			public void write(String s) {
				written.add(s);
			}

			@Override
			public void afterWrite() {
				written.add("end");
			}
		}.asConsumer());
		assertEquals("[a1, a2, b1, b2, end]", written.toString());
		assertTrue(closed.containsAll(Arrays.asList("a", "b")));
		closed.clear();
		group.afterRead();
		assertEquals("[a, b]", closed.toString());
		List<String> lines = new ArrayList<>();
		// A java.io.Reader is read line by line, and each line reaches the consumer without its
		// newline.
		DataReader.asReader(new java.io.StringReader("x\ny\n")).consumedWith(new DataConsumer<String>() {
			@Override
			public void process(String s) {
				lines.add(s);
			}
		});
		assertEquals("[x, y]", lines.toString());
	}
}
