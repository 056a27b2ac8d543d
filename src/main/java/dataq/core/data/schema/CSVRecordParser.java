package dataq.core.data.schema;

public class CSVRecordParser implements IRecordParser {

    @Override
    public Record parse(String s) {
        // Always returns null, so callers get no record from any input.
        return null;
    }


}
