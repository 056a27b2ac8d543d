/*
 * Parses each incoming line into a record with the schema and passes it to the consumer. The line
 * counter runs for the extractor's whole life.
 */
package dataq.core.etl.extractor;

import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;

/**
 * 按 Schema 的分隔符把每一行拆分为一条记录, 跳过开头 skiplines 行和空行
 */
public class SplitExtractor extends Extractor {
	private Schema schema;
	private int lineno = 0;

	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	@Override
	public void etlRun(Line rlog) {
		// Counted before the checks, so blank lines inside the first skiplines lines use up a
		// skip. With skiplines 2, calls one and two return and call three is parsed.
		lineno++;
		if (lineno <= schema.getSkiplines() || rlog.isEmpty()) {
			return;
		}
		getConsumer().process(schema.parseRecord(rlog.getData()));
	}
}
