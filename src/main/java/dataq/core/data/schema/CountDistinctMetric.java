/*
 * Counts how many distinct string values a field takes across the records passed to count, using a
 * set of values already seen.
 */
package dataq.core.data.schema;

import java.util.HashSet;

public class CountDistinctMetric extends Metric {
    private int value;
    HashSet<String> dset = new HashSet<String>();
    public String key;

    public CountDistinctMetric(String name, String caption) {
        super(name, DataType.INT);
        this.setCaption(caption);
    }

    public CountDistinctMetric(String name) {
        super(name, DataType.INT);
    }

    @Override
    public Number getValue() {
        return value;
    }

    @Override
    public void count(Record rec) {
        // The value is read as a string under the metric's own name, so that name must match a
        // record field; a null string counts once, like any other value.
        String keyValue = rec.getString(this.getName());
        if (dset.contains(keyValue)) {
            return;
        } else {
            dset.add(keyValue);
            value++;
        }
    }

    @Override
    public Metric copy() {
        // The copy starts with an empty set and a zero count; only the name and caption carry
        // over.
        return new CountDistinctMetric(getName(), getCaption());
    }
}
