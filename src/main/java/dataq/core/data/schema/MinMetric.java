package dataq.core.data.schema;

public class MinMetric extends Metric {
    Double value;

    public MinMetric(Field fld) {
        super(fld.getName(), fld.getDataType());
        setCaption(fld.getCaption());
        // Starts at 0.0, so data that is all positive reports 0.0, not its true minimum.
        value = 0.0;
    }

    public MinMetric(String name, DataType datetype) {
        super(name, datetype);
        value = 0.0;
    }

    public MinMetric(String name) {
        super(name, DataType.DOUBLE);
        this.value = 0.0;
    }

    @Override
    public Number getValue() {
        return value;
    }

    @Override
    public void count(Record rec) {
        // The field must hold a Number; null or another type throws.
        Number n = (Number) rec.getObject(this.getName());
        if (n.doubleValue() < value) {
            this.value = n.doubleValue();
        }
    }

    @Override
    public Metric copy() {
        return new MinMetric(this.getName(), this.getDataType());
    }

}
