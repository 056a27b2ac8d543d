package dataq.core.etl.extractor;

import bsh.Interpreter;

import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.etl.EtlListener;
import dataq.core.etl.Line;
import dataq.core.etl.filter.EtlFilter;

import java.io.File;
import java.io.FileReader;

/**
 * 데이터원천을 DataSet 형태의 증폭된 정보로 추출한다 
 * 
 *
 */
public abstract class Extractor implements EtlListener{
	
	/**
	 * Stored filter; EtlSource hands a line to this extractor only when the filter keeps it.
	 */
	private EtlFilter filter;
	
	static class DefaultConsumer extends DataConsumer<Record>{
		@Override
		public void process(Record e) {
			System.out.println(e);
			
		}
	}
	
	/**
	 * Without setConsumer, records are only printed to standard output.
	 */
	private DataConsumer<Record> dataConsumer = new DefaultConsumer();

	public DataConsumer<Record> getConsumer() {
		return dataConsumer;
	}

	public void setConsumer(DataConsumer<Record> dataConsumer) {
		this.dataConsumer = dataConsumer;
	}

	/**
	 * fromSchema 메서드는 추출해야하는 테이타셋의 구조를 정의한 Schema 로부터 
	 * 추출기를 생성한다
	 * 
	 * <br><br>
	 * 
	 * schema 가 CSV 형태인 경우는 스키마를 헤더 라인의 데이타로부터 생성하는 CSVExtractor를 
	 * 생성하고 그 외에는 schema 와 구분자 정보를 이용하여 데이타를 추출하는 SplitExtractor 를 생성한다.
	 * 
	 * @param schema
	 * @return
	 */
	public static Extractor fromSchema(Schema schema) {
		// Returns null for a null schema, so callers must check before adding it to a source.
		if( schema == null ) {
			return null;
		}
		if( schema.isCSV() ) {
			CSVExtractor ex = new CSVExtractor();
			ex.setSchema(schema);
			return ex;
		}else {
			SplitExtractor ex = new SplitExtractor();
			ex.setSchema(schema);
			return ex;
		}
	}

	public static Extractor fromBsh(File scriptFile) {
		if (!scriptFile.exists()) {
			throw new RuntimeException("文件不存在[" + scriptFile.getAbsolutePath() + "]");
		}
		try {
			BshExtractor ex = new BshExtractor();
			Interpreter interpreter = new Interpreter();
			// The script can reach the extractor through the name "extractor".
			interpreter.set("extractor", ex);
			try (FileReader reader = new FileReader(scriptFile)) {
				interpreter.eval(reader);
			}
			
			// The script must define the EtlListener methods, and it receives every callback.
			EtlListener listener = (EtlListener) interpreter.getInterface(EtlListener.class);
			if (listener == null) {
				throw new RuntimeException("Bsh脚本文件未实现EtlListener接口[" + scriptFile.getAbsolutePath() + "]");
			}
			ex.etlListener = listener;
			return ex;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}

	}

	/**
	 * Extractor 에서 처리하지 않고 원문 로그 라인을 그대로 필드 하나를 가진 레코드형태로 반환
	 * @return
	 */
	public static Extractor bypassExtractor() {
		return new BypassExtractor();
	}

	/**
	 * Subclasses that override etlStart or etlEnd must call super, or the consumer hooks are
	 * skipped.
	 */
	public void etlStart() {
		dataConsumer.beforeProcess();
	}

	public abstract void etlRun(Line line);

	public void etlEnd() {
		dataConsumer.afterProcess();
	}
	
	
	public EtlFilter getFilter() {
		return filter;
	}
	
	public Extractor setFilter(EtlFilter filter) {
		this.filter = filter;
		return this;
	}	
	
	/**
	 * 
	 * Extractor 의 클래스명을 반환(Extractor의 구분을 위해)
	 */
	@Override
	public String toString() {
		return getClass().getSimpleName() ;
	}

	
	/**
	 * 원문 로그 라인을 그대로 필드 하나를 가진 레코드형태로 반환
	 *
	 */
	static class BypassExtractor extends Extractor {
		private Schema schema = Schema.fromString("line:s");
		
		public BypassExtractor() {}
		
		@Override
		public void etlRun(Line rlog) {
			Record rec = new Record(schema);
			rec.setString(0,rlog.getData());
			getConsumer().process(rec);
		}
	}

	
	/**
	 * Bsh 스크립트에 구현된 EtlListener 로 처리를 위임하는 추출기
	 *
	 */
	static class BshExtractor extends Extractor {
		Interpreter interpreter;
		EtlListener etlListener;

		public BshExtractor() {
		}

		@Override
		public void etlStart() {
			super.etlStart();
			etlListener.etlStart();
		}

		@Override
		public void etlRun(Line line) {
			etlListener.etlRun(line);
		}

		@Override
		public void etlEnd() {
			etlListener.etlEnd();
			super.etlEnd();
		}
	}
}
