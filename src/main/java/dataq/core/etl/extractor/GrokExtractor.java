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
			String patternFile = null;
			// A Grok object is compiled again for every line. Only a schema is inferred from the
			// first match; no record is sent.
			Grok g = Grok.create(patternFile, grokPattern);
			Match gm = g.match(rlog.getData());
			gm.captures();
			Map<String, Object> map = gm.toMap();
			if( schema == null ) {
				schema = Schema.fromMap(map);
			}
	    }catch( Exception e ) {
	    	
	    }
	}

}
