/*
 * Accepts records whose field, read as a string, is empty according to StringUtil.isEmpty.
 */
package dataq.core.data.schema;

import dataq.util.StringUtil;

public class IsEmptyFilter implements IRecordFilter {
    Field fld;

    public IsEmptyFilter(Field fld) {
        this.fld = fld;
    }

    @Override
    public boolean apply(Record rec) {
        return StringUtil.isEmpty(rec.getString(fld.getName()));
    }

}
