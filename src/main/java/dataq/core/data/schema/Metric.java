/*
 * Base class for aggregates that take in records through count and report a number through
 * getValue. As a Field, a metric also carries a name and a type, and copy builds another instance
 * of it.
 */
package dataq.core.data.schema;

public abstract class Metric extends Field {

    public Metric(String name, String strDatatype) {
        super(name, DataType.parse(strDatatype));
    }

    public Metric(String name, DataType dataType) {
        super(name, dataType);
    }

    public abstract Number getValue();

    public abstract void count(Record rec);

    public abstract Metric copy();

}
