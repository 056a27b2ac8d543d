package dataq.core.etl.extractor;

import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;

import io.thekraken.grok.api.Grok;
import io.thekraken.grok.api.Match;

import java.util.Map;

public class GrokExtractor extends Extractor{
	private String grokPattern;
	private Schema schema;
	
	public GrokExtractor(String grokPattern) {
		this.grokPattern = grokPattern;
	}
	
	@Override
	public void etlRun(Line rlog) {
		try {
			// A Grok object is compiled again for every line; with no pattern file the expression
			// is taken as it is, so its named groups name the fields. The schema comes from the
			// first match, and every matching line is sent as a record.
			Grok g = new Grok();
			g.compile(grokPattern);
			Match gm = g.match(rlog.getData());
			gm.captures();
			Map<String, Object> map = gm.toMap();
			if( map.isEmpty() ) {
				return;
			}
			if( schema == null ) {
				schema = Schema.fromMap(map);
			}
			getConsumer().process(schema.parseRecord(map));
	    }catch( Exception e ) {
	    	
	    }
	}

}
