/*
 * Declares evaluating one record to a single value of any type.
 */
package dataq.core.data.schema;

public interface IRecordExpr{
	public Object eval(Record rec);
}
