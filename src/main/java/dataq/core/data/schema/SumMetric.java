/*
 * Keeps a running total of one named field across records, reading each value with the getter that
 * matches the metric's data type and holding the sum in a double. getValue casts the total back to
 * that type. copy returns a new metric with the same name and type and a zero total.
 */
package dataq.core.data.schema;

public class SumMetric extends Metric {

	//Just by double
	double sum_value;
	
	public SumMetric(Field fld) {
		super(fld.getName(), fld.getDataType());	
		this.setCaption(fld.getCaption());
		this.sum_value = 0;
	}
	
	public SumMetric(String name, DataType datetype) {
		super(name, datetype);
		this.sum_value = 0;
	}
	
	public SumMetric(String name) {
		super(name,DataType.DOUBLE);
		this.sum_value = 0;
	}
	
	@Override
	public Number getValue() {
        switch (getDataType()) {
        case INT:
                // The cast truncates, so a total of 7.9 comes back as 7.
                return (int)sum_value;
        case LONG:
                return (long)sum_value;
        case FLOAT:
                return (float)sum_value;
        case DOUBLE:
                return sum_value;
        default:
            return 0;
        }
	}

	@Override
	public void count(Record rec) 
	{
		switch(getDataType())
		{
		case INT:
			this.sum_value += rec.getInt(getName());
			break;
		case LONG:
			this.sum_value += rec.getLong(getName());
			break;
		case FLOAT:
			this.sum_value += rec.getFloat(getName());
			break;
		case DOUBLE:
			this.sum_value += rec.getDouble(getName());
			break;
		default:
			// Any other data type resets the total to 0 instead of adding to it.
			this.sum_value = 0;
			break;
		}
	}
	
	@Override
	public Metric copy() {
		return new SumMetric(this.getName(), this.getDataType());
	}
}
