/*
 * Turns CSV lines into records: nonempty lines are counted, the one at the header position becomes
 * the schema, and every later line is parsed with that schema and sent to the consumer.
 */
package dataq.core.etl.extractor;

import dataq.core.data.schema.Field;
import dataq.core.data.schema.Schema;
import dataq.core.etl.Line;

public class CSVExtractor extends Extractor {
	private Schema csvSchema;
	private Schema schema;
	/**
	 * Counts nonempty lines only, so blank lines do not shift the header position.
	 */
	private int lineno = 0;

	
	/**
	 * Schema 를 반환한다
	 * @return
	 */
	public Schema getSchema() {
		return schema;
	}

	public void setSchema(Schema schema) {
		this.schema = schema;
	}

	/**
	 * CSV파일에서 Schema 를 읽어들여야 하는 Line 번호
	 * @return
	 */
	private int getHeaderLine() {
		// Without a configured schema the first nonempty line is the header.
		if( schema == null ) return 1;
		return schema.getCSVHeaderLine();
	}
	
	@Override
	public void etlRun(Line rlog) {
		if( rlog.isEmpty() ) return;
		lineno ++;
		// The header line builds the schema for every later record; lines before it are skipped.
		if( lineno < getHeaderLine() ) return;
		if( lineno == getHeaderLine() ) {
			csvSchema = parseCSVSchema(rlog.getData());
			return;
		}
		if( rlog.getData() == null ) return;
		getConsumer().process(csvSchema.parseRecord(rlog.getData()));
	}
	
	
	/**
	 * Names and order come from the header; a field also in the configured schema takes that
	 * schema's type but keeps the header's caption and description.
	 */
	private Schema parseCSVSchema(String strSchema) {
		Schema fileSchema = Schema.fromString(strSchema);
		fileSchema.setCSV(true);
		if( schema == null ) return fileSchema;
		Schema newSchema = new Schema();
		newSchema.setCSV(true);
		newSchema.setDelimiter(schema.getDelimiter());
		newSchema.setCSVHeaderLine(schema.getCSVHeaderLine());
		for(Field fld : fileSchema.fields() ) {
			String fldName = fld.getName();
			Field taskField = schema.getField(fldName);
			if( taskField == null ) {
				newSchema.addField(new Field(fld.getName(), fld.getDataType()));
			}else {
				Field newFld = new Field(fldName, taskField.getDataType());
				newFld.setCaption(fld.getCaption());
				newFld.setDescription(fld.getDescription());
				newSchema.addField(newFld);
			}
		}
		return newSchema;
	}
}
