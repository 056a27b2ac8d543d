/*
 * Combines two record filters so a record passes only when both accept it; the second filter is
 * asked only if the first accepts.
 */
package dataq.core.data.schema;

public class AndFilter implements IRecordFilter {
    IRecordFilter filter1, filter2;

    public AndFilter(IRecordFilter filter1, IRecordFilter filter2) {
        this.filter1 = filter1;
        this.filter2 = filter2;
    }

    @Override
    public boolean apply(Record rec) {
        if (filter1.apply(rec) && filter2.apply(rec)) {
            return true;
        } else {
            return false;
        }
    }

}
