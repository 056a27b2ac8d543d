package dataq.core.etl.extractor;

import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;
import dataq.util.KV;
import dataq.util.KVList;

/**
 * 키=값 형태로 구성된 항목을 추출한다
 * 
 *
 */
public class KeyValueExtractor extends Extractor{

	private String delimiter = "|";
	
	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	@Override
	public void etlRun(Line rlog) {
		// A new schema is built for every line, so records may differ in fields.
		KVList kvlist = KVList.fromString(rlog.getData(), delimiter);
		
		Schema schema = new Schema();
		for(KV kv : kvlist.kvList()) {
			schema.addField(new Field(kv.getKey(),DataType.STRING));
		}
		Record rec = new Record(schema);
		int index = 0;
		for(KV kv : kvlist.kvList()) {
			rec.setString(index++,(String) kv.getValue());
		}
		
		getConsumer().process(rec);
	}

}
