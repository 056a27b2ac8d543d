/*
 * Holds a list of Records sharing one schema, with an optional sort column and direction applied
 * whenever getRecords copies the list. crossSum splits the fields into numeric and other fields
 * and runs a QueryBuilder once per non-numeric field. groupby partitions the records into
 * sub-Recordsets that share the same Record objects and schema.
 */
package dataq.core.data.schema;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class Recordset {

	Schema schema;
	List<Record> reclist;
	enum SortDirection{ASC,DESC};
	int sortIndex=-1;
	Field sortField;
	SortDirection sortDirection;

	public Recordset(Schema schema){
		reclist = new ArrayList<Record>();
		this.schema = schema;
	}

	public int size(){
		return reclist.size();
	}
	
	/**
	 * A later call to either sort setter replaces the earlier one; an index whose field the schema
	 * does not return is ignored.
	 */
	public void setSortAsc(int  sortIndex){
		Field fld = schema.getField(sortIndex);
		if(fld==null) return;
		
		this.sortIndex = sortIndex;
		this.sortField = fld;
		this.sortDirection = SortDirection.ASC;
	}
	/**
	 * The new record is already in the list; callers fill it in place.
	 */
	public Record createRecord(){
		Record rec = new Record(schema);
		reclist.add(rec);
		return rec;
	}
	public void setSortDesc(int  sortIndex){
		Field fld = schema.getField(sortIndex);
		if(fld==null) return;
		
		this.sortIndex = sortIndex;
		this.sortField = fld;
		this.sortDirection = SortDirection.DESC;
	}
	/**
	 * The live list, unsorted; changes to it change this recordset.
	 */
	public List<Record> asList(){
		return reclist;
	}

	/**
	 * Returns a fresh array, so iterating it while records are added is not affected; it is in the
	 * order set by setSortAsc or setSortDesc, if any.
	 */
	public Record[] getRecords(){
		Record[] records = reclist.toArray(new Record[0]);
		if(sortIndex >= 0){
			Arrays.sort(records, this::doCompare);
		}
		return records;
	}

	/**
	 * E.g. fields region, city (text) and sales (number) give two recordsets: region with
	 * SumMetric of sales, and city with SumMetric of sales.
	 */
	public Recordset[] crossSum(){
		ArrayList<Field> xFields = new ArrayList<Field>();
		ArrayList<Field> yFields = new ArrayList<Field>();
		for(Field fld : schema.fields()){
			if(fld.isNumberType()){
				yFields.add(fld);
			}else{
				xFields.add(fld);
			}
		}
		ArrayList<Recordset> rsetlist = new ArrayList<Recordset>();
		for(Field fld : xFields){
			rsetlist.add(this.crossSum(fld,yFields.toArray(new Field[0])));
		}
		return rsetlist.toArray(new Recordset[0]);
	}
	public Recordset crossSum(Field xField,Field[] yFields){
		QueryBuilder sumBuilder = new QueryBuilder(this)
		.addDimension(xField);

		for(Field fld : yFields){
			sumBuilder.addMetric(new SumMetric(fld));
		}
		return sumBuilder.build();

	}
	/**
	 * Key is the field's string value; groups come back in HashMap order, each keeping the sorted
	 * order of getRecords.
	 */
	public Recordset[] groupby(String keyFieldName){
		HashMap<String,Recordset> rsetMap = new HashMap<String,Recordset>();
		for(Record rec : this.getRecords()){
			String groupbyKey = createGroupbyKey(rec, keyFieldName);
			Recordset subset = rsetMap.get(groupbyKey);
			if(subset == null) {
				subset = new Recordset(this.getSchema());
				rsetMap.put(groupbyKey, subset);
			}
			subset.addRecord(rec);
		}
		return rsetMap.values().toArray(new Recordset[0]);
	}
	public Recordset[] groupby(String ... keyFieldNames){
		HashMap<String,Recordset> rsetMap = new HashMap<String,Recordset>();
		for(Record rec : this.getRecords()){
			String groupbyKey = createGroupbyKey(rec, keyFieldNames);
			Recordset subset = rsetMap.get(groupbyKey);
			if(subset == null) {
				subset = new Recordset(this.getSchema());
				rsetMap.put(groupbyKey, subset);
			}
			subset.addRecord(rec);
		}
		return rsetMap.values().toArray(new Recordset[0]);
	}

	private String createGroupbyKey(Record rec, String keyName){
		return rec.getString(keyName);
	}
	/**
	 * Each value is followed by ".", e.g. "a","b" gives "a.b."; a null value is appended as
	 * "null".
	 */
	private String createGroupbyKey(Record rec, String ... keyNames){
		StringBuffer sb = new StringBuffer();
		for(String keyField : keyNames){
			sb.append(rec.getString(keyField)).append(".");
		}
		return sb.toString();
	}
	/**
	 * Numeric fields compare through getInt, so 1.5 and 1.2 compare equal; other fields compare as
	 * strings.
	 */
	private int doCompare(Record rec1,Record rec2){
		if(sortField.isNumberType()){
			//sort 정보
			if(sortDirection==SortDirection.DESC){
				return rec2.getInt(sortIndex)-rec1.getInt(sortIndex);
			}
			else{
				return rec1.getInt(sortIndex)-rec2.getInt(sortIndex);
			}
		}else{
			if(sortDirection==SortDirection.DESC){
				return rec2.getString(sortIndex).compareTo(rec1.getString(sortIndex));
			}else{
				return rec1.getString(sortIndex).compareTo(rec2.getString(sortIndex));
			}
		}
	}
	public String toString(){
		StringBuffer sb = new StringBuffer();
		for(Record rec : getRecords()){
			sb.append(rec.toString()+"\n");
		}
		return sb.toString();
	}
	/**
	 * Adds without checking that the record's schema matches.
	 */
	public void addRecord(Record rec) {
		this.reclist.add(rec);
	}
	public Schema getSchema(){
		return schema;
	}
	public void setSchema(Schema schema){
		this.schema = schema;
	}
}
