/*
 * Accepts a record whose field equals a fixed value in the same way as EqualFilter, except that
 * non-numeric fields compare as exact, case-sensitive strings.
 */
package dataq.core.data.schema;

public class EqualWithCaseFilter implements IRecordFilter {
    Field fld;
    Object value;

    public EqualWithCaseFilter(Field fld, Object value) {
        this.fld = fld;
        this.value = value;
    }

    @Override
    public boolean apply(Record rec) {
        switch (fld.getDataType()) {
            case INT: {
                // Each numeric case unboxes the value, which must be the boxed class matching the
                // field type or a ClassCastException follows.
                if (rec.getInt(fld.getName()) == (Integer) value) {
                    return true;
                }
                return false;
            }
            case LONG: {
                if (rec.getLong(fld.getName()) == (Long) value) {
                    return true;
                }
                return false;
            }
            case FLOAT: {
                if (rec.getFloat(fld.getName()) == (Float) value) {
                    return true;
                }
                return false;
            }
            case DOUBLE: {
                if (rec.getDouble(fld.getName()) == (Double) value) {
                    return true;
                }
                return false;
            }
            default: {
                // A null record string or a null value throws; here "Abc" does not match "abc".
                return rec.getString(fld.getName()).equals(value.toString());
            }

        }

    }

}
