/*
 * Counts every record passed to count, whatever its content, and reports the running total.
 */
package dataq.core.data.schema;

public class CountMetric extends Metric {
    long total_count;

    public CountMetric(String name, String caption) {
        super(name, DataType.INT);
        this.setCaption(caption);
    }

    public CountMetric(String name) {
        super(name, DataType.INT);

    }

    @Override
    public Number getValue() {
        return total_count;
    }

    @Override
    public void count(Record rec) {
        total_count++;
    }

    @Override
    public Metric copy() {
        // The copy starts from zero; the count so far is not carried over.
        return new CountMetric(getName(), getCaption());
    }
}
