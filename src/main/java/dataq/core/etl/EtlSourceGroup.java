/*
 * Chains sources into one: nextLine reads each listed source in order until it returns null, then
 * moves on; after the last source it returns null.
 */
package dataq.core.etl;

import java.util.ArrayList;
import java.util.List;

public class EtlSourceGroup extends EtlSource{
	private List<EtlSource> sourcelist = new ArrayList<EtlSource>();
	private int sourceIndex = 0;
	
	public List<EtlSource> getSources() {
		return sourcelist;
	}
	
	@Override
	public Line nextLine() {
		if( sourceIndex >= sourcelist.size()) {
			return null;
		}
		EtlSource source = sourcelist.get(sourceIndex);
		Line line = source.nextLine();
		if( line != null ) {
			return line;
		}else {
			// Exhausted sources are never revisited.
			sourceIndex ++;
			return nextLine();
		}
	}

}
