/*
 * Describes one record layout: an ordered field list, a case-insensitive name lookup that gives
 * each field's position, and the settings used to split text lines (delimiter, CSV flag, lines to
 * skip, header line). parseRecord turns a delimited line into a Record through a parser that is
 * created on first use, or fills a Record from a name/value map. Static factories build a schema
 * from XML, from a field-spec string, from a map of sample values, or from the first counted line
 * of a CSV file. Field positions come from the order of addField calls, so the list and the map
 * must always be updated together.
 */
package dataq.core.data.schema;

import dataq.core.textfile.TextFileReader;
import dataq.core.xml.XmlObject;
import dataq.util.DelimiterBuffer;
import dataq.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class Schema {
	
	/**
	 * Next index to hand out in addField; it grows in step with fldlist, so it always equals the
	 * number of fields added.
	 */
	private int nflds;
	
	public final static String FIELD_DELIMITER = "|";
	public final static String EMPTYVALUE = "-";
	
	private String delimiter = FIELD_DELIMITER;
	
	/**
	 * Keys are upper-cased field names, so lookups ignore case; LinkedHashMap keeps insertion
	 * order.
	 */
	private HashMap<String,FieldEntry> fldMap = new LinkedHashMap<>();
	private ArrayList<Field> fldlist = new ArrayList<>();
	private boolean isOneRow;
	private boolean csv = Boolean.FALSE;
	private int csvHeaderline = 1; //1 based. CSV文件真正数据从那个行开始
	private int skiplines = 0; //0 based
	

	/*
	 * 跳过多少行才开始读取数据.
	 */
	public int getSkiplines() {
		return skiplines;
	}

	public void setSkiplines(int skiplines) {
		this.skiplines = skiplines;
	}

	private IRecordParser recordParser;
	
	public IRecordParser getRecordParser() {
		return recordParser;
	}

	public void setRecordParser(IRecordParser recordParser) {
		this.recordParser = recordParser;
	}

	public int getCSVHeaderLine() {
		return csvHeaderline;
	}
	
	public void setCSVHeaderLine(int csvHeaderline) {
		this.csvHeaderline =  csvHeaderline;
	}

	public boolean isCSV() {
		return csv;
	}

	public void setCSV(boolean csv) {
		this.csv = csv;
	}

	public Schema() {
		this.nflds = 0;
	}
	
	//data is in one row
	public boolean isOneRow() {
		return isOneRow;
	}

	public void setOneRow(boolean isOneRow) {
		this.isOneRow = isOneRow;
	}

	public Record parseRecord(String strRecord) {
		// The parser type is fixed from the CSV flag at first use, so a later setCSV call has no
		// effect unless setRecordParser replaces the parser.
		if( recordParser == null )
			recordParser = createRecordParser();
		
		return recordParser.parse(strRecord);
	}
	
	/**
	 * Each map key is passed to the record by name, and Record.setOrConvert handles the value.
	 */
	public Record parseRecord(Map<String,Object> map) {
		Record rec = new Record(this);
		
		for(String key:map.keySet()) {
			rec.setOrConvert(key, map.get(key));
		}
		
		return rec;
	}
	
	private IRecordParser createRecordParser()
	{
		if( isCSV() == false ) {
			return new IRecordParser() {
				@Override
				public Record parse(String strRecord){
					// Token i is stored into field index i; for example "a|-|c" sets fields 0 and
					// 2 and leaves field 1 unset.
					String[] tokens = StringUtil.split(strRecord, Schema.this.getDelimiter());
					Record rec = new Record(Schema.this);
					for(int i = 0; i < tokens.length; ++i)
					{
						String value = tokens[i];
	
						if( "-".equalsIgnoreCase(tokens[i]) )
							continue;
						 
						rec.setOrConvert(i, value);
					}
					return rec;
				}
			};
		}
		else {
			return new CSVRecordParser(this);
		}
	}

	public String getDelimiter() {
		// A null delimiter falls back to "|".
		if(delimiter == null) return FIELD_DELIMITER;
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}
	
	public void addSchema(Schema schema ) {
		// Fields are appended after this schema's own fields; names already present are dropped
		// because addField rejects duplicates.
		if(schema == null) return;
		
		for(Field fld:schema.fields()) {
			addField(fld);
		}
	}

	public boolean isEmpty() 
	{
		return fldlist.isEmpty();
	}
	
	public Field getField(int i)
	{
		return this.fldlist.get(i);
	}
	
	public boolean exists(String fldName)
	{
		// The name is upper-cased but not trimmed, unlike in getField(String).
		if( fldName != null && fldMap.get(fldName.toUpperCase()) != null )
			return true;
		return false;
	}
	
	public Field getField(String fldName)
	{
		if(fldName == null) return null;
		
		FieldEntry entry = fldMap.get(fldName.trim().toUpperCase());
		
		if(entry == null) return null;
		
		return entry.fld;
	}
	
	/**
	 * Counts map entries, which matches the list size because addField updates both.
	 */
	public int size() {
		return this.fldMap.size();
	}
	
	public int getFieldIndex(String fldName) 
	{
		// Returns -1 for an unknown name; the name is not trimmed before lookup.
		FieldEntry entry = this.fldMap.get(fldName.toUpperCase());
		
		if(entry == null) return -1;
		
		return entry.index;
	}
	
	

	/**
	 * @brief 添加字段，字段名不分大小写，在MAP中里都存储为大写
	 * @param fld
	 */
	public boolean addField(Field fld) {
		// The duplicate check ignores case: adding "id" after "ID" returns false and changes
		// nothing.
		if( this.fldMap.get(fld.getName().toUpperCase()) != null )
			return false;
		
		// The index is taken before the increment, so the first field gets 0, the second 1, and so
		// on.
		this.fldMap.put(fld.getName().toUpperCase(), new FieldEntry(fld, this.nflds));
		this.fldlist.add(fld);
		
		++this.nflds;
		
		return true;
	}
	
	public Field[] fields() {
		return this.fldlist.toArray(new Field[0]);
	}
	
	/**
	 * Each result slot holds this schema's index for the field with the same name, or -1 if that
	 * name is absent.
	 */
	public int[] getIndexes(Field[] fldlist)
	{
		int[] indexes = new int[fldlist.length];
		
		for(int i = 0; i < fldlist.length; ++i)
		{
			indexes[i] = getFieldIndex(fldlist[i].getName());
		}
		
		return indexes;
	}
	
	public int[] getIndexes(ArrayList<Field> fldlist) {
		return getIndexes(fldlist.toArray(new Field[0]));
	}
	
	public int[] getIndexes(String[] fldnames) 
	{
		int[] indexes = new int[fldnames.length];
		
		for(int i = 0; i < fldnames.length; ++i)
		{
			indexes[i] = getFieldIndex(fldnames[i]);
		}
		
		return indexes;
	}
	
	public static Schema fromXML(XmlObject xmlSchema) {
		Schema schema = new Schema();
		
		// Missing attributes default to delimiter "|", skiplines 0 and csv false.
		schema.setDelimiter(xmlSchema.getString("delimiter", FIELD_DELIMITER));
		schema.setSkiplines(xmlSchema.getInt("skiplines", 0));
		schema.setCSV(xmlSchema.getBoolean("csv",Boolean.FALSE.booleanValue()));
		
		for(XmlObject xmlField : xmlSchema.children("field")) {
			Field fld = Field.fromXML(xmlField);
			schema.addField(fld);
		}
		
		return schema;
	}
	
	public static Schema fromString(String strSchema,DataType defaultType ) {
		Schema schema = new Schema();
		String[] tokens = StringUtil.split(strSchema,",| ");
		
		for(String strField:tokens)
		{
			// Each token becomes one field, with defaultType passed to Field.fromString.
			schema.addField(Field.fromString(strField,defaultType));
		}
		
		return schema;
	}
	
	public static Schema fromString(String strSchema) {
		return Schema.fromString(strSchema,DataType.STRING);
	}
	
	/**
	 * 以逗号为分隔符读取CSV文件的Schema
	 * @param csvFile
	 * @return
	 */
	public static Schema fromCSVFile(File csvFile) {
		return Schema.fromCSVFile(csvFile, ",");
	}
	
	
	/**
	 * 按照taskSchema重新生成CSVFile的Schema
	 * @param csvFile
	 * @param taskSchema
	 * @return
	 */
	public static Schema fromCSVFile(File csvFile, Schema taskSchema) {
		// The CSV header is read with a comma delimiter.
		Schema csvSchema = Schema.fromCSVFile(csvFile);
		if( taskSchema == null) return csvSchema;
		
		//Composite new schema
		Schema newSchema = new Schema();
		// Delimiter and skiplines come from taskSchema, but the CSV flag is always set to true
		// here.
		newSchema.setCSV(Boolean.TRUE);
		newSchema.setDelimiter( taskSchema.getDelimiter());
		newSchema.setSkiplines( taskSchema.getSkiplines());
		
		for(Field fld : csvSchema.fields()) {
			String fldName = fld.getName();
			// The lookup goes through getField, so it ignores case and surrounding spaces.
			Field taskField = taskSchema.getField(fldName);
			if( taskField == null) {
				//没有在taskSchema找到对应的列, 那么使用CSV文件中的类型
				newSchema.addField( new Field(fld.getName(), fld.getDataType()));
			} else {
				Field newFld = new Field(fldName, taskField.getDataType());
				newFld.setCaption(fld.getCaption());
				newFld.setDescription(fld.getDescription());
				newSchema.addField(newFld);
			}
		}

		return newSchema;
	}
	
	public static Schema fromMap(Map<String,Object> map) {
		Schema schema = new Schema();
		
		for(String key:map.keySet()) {
			// Each field's type is inferred from its sample value through DataType.parse.
			schema.addField( new Field(key, DataType.parse(map.get(key))) );
		}
		
		return schema;
	}
	
	public static Schema fromCSVFile(File csvFile, String delimiter) 
	{
		if( csvFile.exists() == false ) {
			throw new RuntimeException("文件不存在["+csvFile.getAbsolutePath()+"]");
		}
		
		TextFileReader reader = TextFileReader.fromFile(csvFile);
		
		int line = 0;
		
		String strSchemaLine = null;
		String strDataLine = null;
		
		// Blank lines and lines starting with "#" are not counted; the first counted line is the
		// header, and the loop stops at the second.
		for(String strLine : reader) 
		{
			if(StringUtil.isEmpty(strLine)) continue;
			if(strLine.startsWith("#")) continue;
			
			++line;
			
			if(line==1) {strSchemaLine = strLine; continue;}
			if(line==2) {strDataLine = strLine;	}
			
			//只读取两行
			break;
		}
		
		// The header is split by fromString with STRING as the default type; the delimiter
		// argument is only stored on the schema.
		Schema schema = Schema.fromString(strSchemaLine);
		schema.setCSV(Boolean.TRUE);
		schema.setDelimiter(delimiter);
		
		return schema;
	}
	
	@Override
	public String toString() 
	{
		// Joins the fields with spaces, each written as name:type.
		DelimiterBuffer dbuf = new DelimiterBuffer(' ');
		
		for(Field fld : fields()) {
			dbuf.add(fld.getName() + ":" + fld.getDataType().toString() );
		}
		
		return dbuf.toString();
	}
	
	/**
	 * Pairs a field with its position in fldlist.
	 */
	private static class FieldEntry
	{
		public Field fld;
		public int index;
		
		public FieldEntry(Field fld, int index)
		{
			this.fld = fld;
			this.index = index;
		}
	}

}
