/*
 * Decides whether one record passes; AndFilter and OrFilter combine two such filters.
 */
package dataq.core.data.schema;

public interface IRecordFilter {

    public boolean apply(Record rec);
}
