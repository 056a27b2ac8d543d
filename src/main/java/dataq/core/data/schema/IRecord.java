/*
 * Declares typed access to a record's values, by field name or by position, against a schema.
 */
package dataq.core.data.schema;

public interface IRecord {

    public Schema getSchema();

    public IRecord setSchema(Schema schema);

    public IRecord setObject(int index, Object value);

    public IRecord setObject(String name, Object value);

    public Object getObject(int index);

    public Object getObject(String name);

    /**
     * String and number setters are declared in both a name form and an index form.
     */
    public IRecord setString(String name, String value);

    public IRecord setString(int index, String value);

    public String getString(int index);

    public String getString(String name);

    public String getString(String name, String defaultValue);

    public IRecord setNumber(String name, Number value);

    public IRecord setNumber(int index, Number value);

    /**
     * The typed getters come in name and index forms; index forms exist only for int, float, long
     * and double, and among those only getInt takes a default.
     */
    public int getInt(String name);

    public int getInt(String name, int defaultValue);

    public long getLong(String name);

    public long getLong(String name, long defaultValue);

    public double getDouble(String name);

    public double getDouble(String name, double defaultValue);

    public float getFloat(String name);

    public float getFloat(String name, float defaultValue);

    public int getInt(int index);

    public int getInt(int index, int defaultValue);

    public float getFloat(int index);

    public long getLong(int index);

    public double getDouble(int index);

}
