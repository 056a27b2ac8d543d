/*
 * Converts recordsets to and from JSON, delimited text, ULog data and a plain text dump. Every
 * text source goes through parseRecordValues, which splits one line by the schema's delimiter and
 * stores each piece as a string. fromCSVFile takes the schema from the first data line, while
 * fromFile and fromULog get it from the caller. toJson writes a "fields" array and a "records"
 * array keyed by field name, the same shape fromJson reads back.
 */
package dataq.util;

import com.eclipsesource.json.JsonArray;
import com.eclipsesource.json.JsonObject;
import com.eclipsesource.json.JsonValue;

import dataq.core.ULog;
import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;
import dataq.core.textfile.TextFileReader;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class RecordsetUtil {

	public static JsonObject toJson(Recordset rset) throws Exception {
		JsonArray jaFields = new JsonArray();
		for ( Field fld : rset.getSchema().fields()) {
			jaFields.add(new JsonObject().add("name",fld.getName()).add("type", fld.getDataType().toString())
					.add("caption",fld.getCaption()));
		}
		JsonArray jaRecords = new JsonArray();
		for ( Record rec: rset.getRecords()) {
			JsonObject joRec = new JsonObject();
			for ( Field fld : rec.getSchema().fields()) {
				// The four numeric types go through typed getters and become JSON numbers; every
				// other type is written as a string.
				switch(fld.getDataType()) {
				case INT: 
					joRec.add(fld.getName(), rec.getInt(fld.getName()));
					break;
				case LONG:
					joRec.add(fld.getName(), rec.getLong(fld.getName()));
					break;
				case FLOAT:
					joRec.add(fld.getName(), rec.getFloat(fld.getName()));
					break;
				case DOUBLE:
					joRec.add(fld.getName(), rec.getDouble(fld.getName()));
					break;
				default:
					joRec.add(fld.getName(), rec.getString(fld.getName()));
				}
			}
			jaRecords.add(joRec);
		}
		JsonObject jo = new JsonObject();
		jo.add("fields", jaFields);
		jo.add("records", jaRecords);
		return jo;
	}
	
	private static void parseRecordValues(String strData,Record rec) {
		Schema schema = rec.getSchema(); 
		int k = 0;
		// StringUtil.split merges runs of delimiter characters, so values shift left: with three
		// fields and delimiter ",", "a,,b" sets field 0 to "a" and field 1 to "b", and leaves
		// field 2 unset.
		for(String  fieldValue : StringUtil.split(strData, schema.getDelimiter())) {
			// Pieces beyond the schema's field count are ignored; a shorter line leaves the
			// remaining fields untouched.
			if(k>=schema.size()) break;
			rec.setString(k++, fieldValue);
		}		
	}

	public static Recordset fromCSVFile(File csvFile,String delimiter) {
		if(!csvFile.exists()) {
			throw new RuntimeException(new StringBuilder("\ufffd\u013c\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd[")
				.append(csvFile.getAbsolutePath()).append("]").toString());
		}

		TextFileReader reader = TextFileReader.fromFile(csvFile);	
		Recordset rset = null;
		int line = 0;
		for (String strData : reader) {
			// Blank lines and "#" lines are skipped and not counted, so the header is the first
			// real line; if there is none, rset stays null and null is returned.
			if(StringUtil.isEmpty(strData)  || strData.startsWith("#")) {
				continue;
			}
			
			line++;
			if(line == 1) {
				Schema schema = Schema.fromString(strData);
				// The delimiter is set after the header is parsed, so it governs only the data
				// lines.
				schema.setDelimiter(delimiter);
				rset = new Recordset(schema);
			}
			else{
				Record rec = rset.createRecord();
				parseRecordValues(strData,rec);
			}
		}	
		return rset;
	}
	
	
	public static Recordset fromCSVFile(File csvFile) {
		return fromCSVFile(csvFile,",");
	}
	


	/**
	 * 根据一个schema参数,从一个文件生成该schema对应的recordset
	 * 
	 * @param f
	 * @param schema
	 * @return
	 */
	public static Recordset fromFile(File f,Schema schema) {
		try {
			Recordset rset = new Recordset(schema);			
			// Files.readAllLines decodes as UTF-8. There is no header here, and any read or parse
			// error is printed and gives a null result.
			List<String> lstData = Files.readAllLines(f.toPath());
			for (String strData : lstData) {
				if (StringUtil.isEmpty(strData) || strData.startsWith("#"))  continue;
				Record rec = rset.createRecord();
				parseRecordValues(strData, rec);
			}
			return rset;
		}catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	public static Recordset fromULog(ULog ulog,Schema schema) {
		Recordset rset = new Recordset(schema);
		for ( String strData : ulog.getData()) {
			if(StringUtil.isEmpty(strData) || strData.startsWith("#")) {
				continue;
			}
			Record rec = rset.createRecord();
			parseRecordValues(strData,rec);
		}
		return rset;
	}
	
	public static Recordset fromJson(String strJson) throws Exception{
		JsonObject jo = JsonObject.readFrom(strJson);
		return fromJson(jo);
	}

	public static Recordset fromJson(JsonObject jroot) throws Exception{
		// Both "records" and "fields" must be present; a missing key makes get return null and
		// asArray fails.
		JsonArray jrecs = jroot.get("records").asArray();
		Schema schema = new Schema();
		JsonArray fldlist = jroot.get("fields").asArray();
		for ( JsonValue jv : fldlist) {
			JsonObject jfld = jv.asObject();
			Field fld = new Field(jfld.getString("name", null), DataType.parse(jfld.getString("type", null)));
			fld.setCaption(jfld.getString("caption", null));
			schema.addField(fld);
		}
		Recordset rset = new Recordset(schema);
		// Each record object is read by field name, the form toJson writes; numbers are
		// converted to the field's type and a missing or null value leaves the field unset.
		for ( JsonValue jv : jrecs) {
			JsonObject jrec = jv.asObject();
			Record rec = rset.createRecord();
			for ( Field fld : schema.fields()) {
				JsonValue jval = jrec.get(fld.getName());
				if (jval == null || jval.isNull()) {
					continue;
				}
				// Strings are passed without quotes and other values as their JSON text, so 3.5
				// arrives as "3.5" for setOrConvert to convert.
				rec.setOrConvert(fld.getName(), jval.isString() ? jval.asString() : jval.toString());
			}
		}
		return rset;
	}


	public static String toString(Recordset rset) {
		StringBuffer sb = new StringBuffer();
		sb.append(rset.getSchema().toString()).append("\n");

		for(Record rec : rset.getRecords()) {
			for ( Field fld : rec.getSchema().fields()) {
				switch(fld.getDataType()) {
				case INT: 
					sb.append(rec.getInt(fld.getName()));
					break;
				case LONG:
					sb.append(rec.getLong(fld.getName()));
					break;
				case FLOAT:
					sb.append(rec.getFloat(fld.getName()));
					break;
				case DOUBLE:
					sb.append(rec.getDouble(fld.getName()));
					break;
				default:
					// Quotes inside the value are not escaped.
					sb.append("\"").append(rec.getString(fld.getName())).append("\"");
				}
				sb.append(",");
			}
			sb.append("\n");
		}
		return sb.toString();
	}
}
