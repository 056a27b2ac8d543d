/*
 * Counts lines that contain the keyword and, at the end, sends one record holding that count in
 * field cnt before the consumer's end step.
 */
package dataq.core.etl.extractor;

import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;

/**
 * keyword 가 출현하는 횟수를 세는 추출기
 * 
 *
 */
public class CountingKeywordExtractor extends Extractor{

	private String keyword;
	private int cnt = 0;
	
	public CountingKeywordExtractor(String keyword) {
		this.keyword = keyword;
	}

	@Override
	public void etlRun(Line rlog) {
		// Case-sensitive substring test; several hits in one line count once.
		if( !rlog.getData().contains(keyword)) {
			return;
		}
		cnt++;
	}

	@Override
	public void etlEnd() {
		Schema schema = Schema.fromString("cnt:i");
		Record rec = new Record(schema);
		rec.setNumber(0, cnt);
		this.getConsumer().process(rec);
		super.etlEnd();
	}
	
	
}
