/*
 * Turns one CSV line into a Record of the given schema, splitting it with an RFC 4180 parser and
 * storing each non-empty column by its position.
 */
package dataq.core.data.schema;

import com.opencsv.RFC4180Parser;

import dataq.util.StringUtil;

/**
 * Parses one CSV line into a record of the schema.
 */
public class CSVRecordParser implements IRecordParser {
    private Schema schema;

    public CSVRecordParser(Schema schema) {
        this.schema = schema;
    }

    @Override
    public Record parse(String strRecord) {
        Record rec = new Record(schema);
        RFC4180Parser rfcParser = new RFC4180Parser();

        try {
            String[] ss = rfcParser.parseLine(strRecord);

            for(int i = 0; i < ss.length; ++i) {
                String value = ss[i];
                // Empty columns are skipped, so those slots keep whatever a new Record starts
                // with.
                if (StringUtil.isEmpty(value)) {
                    continue;
                }

                rec.setOrConvert(i, value);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rec;
    }


}
