/*
 * Turns one line of text into a record; CSVRecordParser implements it.
 */
package dataq.core.data.schema;

public interface IRecordParser {

    public Record parse(String s);
}
