package dataq.core.data.schema;

public class MaxMetric extends Metric {
    Double value;
    /**
     * Records counted so far; the first one seeds the value.
     */
    int n = 0;

    public MaxMetric(Field fld) {
        super(fld.getName(), fld.getDataType());
        setCaption(fld.getCaption());
        value = 0.0;
    }

    public MaxMetric(String name, DataType datetype) {
        super(name, datetype);
        value = 0.0;
    }

    public MaxMetric(String name) {
        super(name, DataType.DOUBLE);
        this.value = 0.0;
    }

    @Override
    public Number getValue() {
        return value;
    }

    @Override
    public void count(Record rec) {
        // Read through the record, so numbers and numeric text (as from a file) both count.
        double n = rec.getDouble(this.getName());
        if (this.n++ == 0 || n > value) {
            this.value = n;
        }
    }

    @Override
    public Metric copy() {
        return new MaxMetric(this.getName(), this.getDataType());
    }

}
