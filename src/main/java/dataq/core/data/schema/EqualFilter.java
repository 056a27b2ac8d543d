/*
 * Accepts a record whose field equals a fixed value, comparing numbers for numeric types and
 * comparing text without regard to case otherwise.
 */
package dataq.core.data.schema;

public class EqualFilter implements IRecordFilter {
    Field fld;
    Object value;

    /**
     * The value's boxed class must match the field type (Integer for INT, Long for LONG, Float for
     * FLOAT, Double for DOUBLE), or apply throws ClassCastException.
     */
    public EqualFilter(Field fld, Object value) {
        this.fld = fld;
        this.value = value;
    }

    @Override
    public boolean apply(Record rec) {
        switch (fld.getDataType()) {
            case INT: {
                // The cast unboxes the value, so this is a numeric comparison and not a reference
                // check; a null value throws.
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
                // Float and double values must be exactly equal, so 0.1f matches only a record
                // value that reads as the same float.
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
            // Other types compare as strings ignoring case; a null record string throws.
            default:
                return rec.getString(fld.getName()).equalsIgnoreCase(value.toString());
        }
    }

}
