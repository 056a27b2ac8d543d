/*
 * Reduces one field across a stream of records to a single value: first, last, max, min or sum.
 * create chooses the subclass from a method name matched without regard to case. Callers feed
 * records through count and read the result with getValue.
 */
package dataq.core.data.schema;

public abstract class FieldReducer {
	private String fieldname;

	public FieldReducer(String fieldName) {
		fieldname = fieldName;
	}

	public static FieldReducer create(String strMethod, String fieldName) {
		if ("first".equalsIgnoreCase(strMethod)) {
			return new FirstReducer(fieldName);
		}
		if ("last".equalsIgnoreCase(strMethod)) {
			return new LastReducer(fieldName);
		}
		if ("max".equalsIgnoreCase(strMethod)) {
			return new MaxReducer(fieldName);
		}
		if ("min".equalsIgnoreCase(strMethod)) {
			return new MinReducer(fieldName);
		}
		if ("sum".equalsIgnoreCase(strMethod)) {
			return new SumReducer(fieldName);
		}
		// Any other method name, null included, is rejected with a RuntimeException.
		throw new RuntimeException("\ufffd\ufffd\u05a7\ufffd\u05b5\ufffdNextValue\ufffd\ufffd\ufffd\ufffd[" + strMethod + "]");
	}

	public abstract void count(Record rec);

	/**
	 * The caller's target type decides T through an unchecked cast, so assigning the result to the
	 * wrong type fails where it is assigned.
	 */
	public abstract <T> T getValue();

	public String getFieldName() {
		return fieldname;
	}

	static class FirstReducer extends FieldReducer {
		Object value;
		int n = 0;

		public FirstReducer(String fldname) {
			super(fldname);
			n = 0;
		}

		@Override
		public Object getValue() {
			// Reading the value resets the counter, so the next record counted becomes a new first
			// value; until then the old value is kept.
			this.n = 0;
			return value;
		}

		@Override
		public void count(Record rec) {
			// After the first record, later ones are ignored until getValue resets n.
			if (n > 0) {
				return;
			}
			value = rec.getObject(this.getFieldName());
			this.n++;
		}

	}

	private static class LastReducer extends FieldReducer {
		Object value;

		public LastReducer(String fldname) {
			super(fldname);
		}

		@Override
		public Object getValue() {
			return value;
		}

		@Override
		public void count(Record rec) {
			// Keeps the latest record's value, null included.
			value = rec.getObject(this.getFieldName());
		}

	}

	private static class MaxReducer extends FieldReducer {
		double maxValue;
		int n = 0;

		public MaxReducer(String sumKey) {
			super(sumKey);
		}

		@Override
		public void count(Record rec) {
			// Seeded from the first record rather than a fixed start, so the inputs -5 and -2 give
			// -2, not 0.
			double value = rec.getDouble(this.getFieldName(), 0.0);
			if (n == 0) {
				maxValue = value;
				n++;
				return;
			}
			if (value > maxValue) {
				maxValue = value;
			}
		}

		@Override
		public Number getValue() {
			return maxValue;
		}

	}

	private static class MinReducer extends FieldReducer {
		double minValue;
		int n = 0;

		public MinReducer(String fieldName) {
			super(fieldName);
		}

		@Override
		public void count(Record rec) {
			// Seeded from the first record, so the inputs 3 and 7 give 3; before any record
			// getValue returns 0.0.
			double value = rec.getDouble(this.getFieldName(), 0.0);
			if (n == 0) {
				minValue = value;
				n++;
				return;
			}
			if (value < minValue) {
				minValue = value;
			}
		}

		@Override
		public Number getValue() {
			return minValue;
		}

	}

	private static class SumReducer extends FieldReducer {
		double value;

		public SumReducer(String sumKey) {
			super(sumKey);
		}

		@Override
		public void count(Record rec) {
			// The sum starts at 0.0 and adds each record's value read as a double with a default
			// of 0.0; with no records getValue returns 0.0.
			double sumValue = rec.getDouble(this.getFieldName(), 0.0);
			value += sumValue;
		}

		@Override
		public Number getValue() {
			return value;
		}

	}

}
