/*
 * Groups the records of a source Recordset by chosen dimension fields and aggregates chosen
 * metrics per group, giving a new Recordset whose columns are the dimensions followed by the
 * metrics. Callers chain addDimension and addMetric, which check each name against the source
 * schema, and then call build. build picks one of four inner builders depending on which of the
 * two lists is empty. Each group gets its own metric copies from createMetrics, so the added
 * Metric objects act as templates and are not counted here. Group keys join the dimension values
 * with DELIMITER_CHART and are split again when the output rows are written.
 */
package dataq.core.data.schema;

import dataq.util.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * 대략
 * select sum(clmn1) from ds1 groupby k1,k2
 *
 */
public class QueryBuilder {

	/**
	 * Separator between dimension values inside a group key; dimension values must not contain it,
	 * because NormalBuilder splits keys on it to rebuild the dimension columns.
	 */
	public static char DELIMITER_CHART = 0x00;
	ArrayList<Field> dimlist;
	ArrayList<Metric> mlist;
	Schema sourceSchema;
	Recordset rset;

	public QueryBuilder(Recordset rset){
		dimlist = new  ArrayList<Field>();
		mlist = new ArrayList<Metric>();
		this.rset  = rset;
		this.sourceSchema= rset.getSchema();
	}

	public QueryBuilder addDimension(Field dim){
        // Only the name of dim is used: the field stored is the source schema's own, so the output
        // column carries the source definition.
        Field fld = sourceSchema.getField(dim.getName());
        if(fld == null) throw new RuntimeException("\u03ac\ufffd\ufffd ["+dim.getName()+"] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
		this.dimlist.add(fld);
		return this;
	}
	public QueryBuilder addDimension(String fldName){
        Field fld = sourceSchema.getField(fldName);
        if(fld == null) throw new RuntimeException("\ufffd\u05b6\ufffd ["+fldName+"] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
		this.dimlist.add(fld);
		return this;
	}
	public QueryBuilder addMetric(Metric m){
        // Only checks that a source field with the metric's name exists; the metric itself is kept
        // as a template.
        Field fld = sourceSchema.getField(m.getName());
        if(fld == null) throw new RuntimeException("\ufffd\u05b6\ufffd["+m.getName()+"] \ufffd\ufffd\ufffd\ufffd\ufffd\ufffd!");
		this.mlist.add(m);
		return this;
	}

    /**
     * Each group needs fresh copies so that counts from different groups never accumulate in the
     * same Metric object.
     */
    private Metric[] createMetrics(){
        ArrayList<Metric> copylist = new ArrayList<Metric>();
        for(Metric m :mlist)
            copylist.add(m.copy());

        return copylist.toArray(new Metric[0]);
    }

	/**
	 * Column order here, dimensions then metrics, is the order the builders write values by
	 * position.
	 */
	private Schema getOutputSchema(){
		Schema schema = new Schema();
		// dimension columns first
		for(Field fld : this.dimlist){
			schema.addField(fld);
		}

		// metric columns after the dimensions
		for(Metric m : this.mlist){
			schema.addField(m);
		}
		return schema;
	}
	/**
	 * Missing or "null" values become "-"; e.g. dimensions k1,k2 with values "a" and null give
	 * "a", the zero char, then "-".
	 */
	private String createGroupbyKey(Record rec){
		if(rec==null) return "-";
		StringBuilder sb = new StringBuilder();
		int n=0;

		for(Field fld : this.dimlist){
			String value = rec.getString(fld.getName());
			if(value == null || value.equals("null")) value = "-";
			if(n==0){
				sb.append(value);
				n++;
			}else{
				sb.append(DELIMITER_CHART).append(value);
			}

		}
		if(sb.length()==0) return "-";
		else return sb.toString();
	}
	/**
	 * One group's key plus its own metric copies; count passes each record to every metric.
	 */
	static class CountEntry{
		Metric[] mdata;
		String key;
		CountEntry(String key, Metric[] mdata){
			this.key = key;
			this.mdata = mdata;
		}
		public String getKey(){
			return this.key;
		}
		public Metric[] getData(){
			return mdata;
		}
		@Override
	    public int hashCode() {
			return key.hashCode();
	    }
		public void count(Record rec){
			for(Metric m : mdata){
				m.count(rec);
			}
		}
	}
	public Recordset build(){
		// Order matters: the both-empty case must be tested before the single-empty cases.
		if(dimlist.isEmpty() && mlist.isEmpty()) return new EmptyBuilder().build();
		else if(dimlist.isEmpty()) return new NoDimentionBuilder().build();
		else if(mlist.isEmpty()) return new NoMetricBuilder().build();
		return new NormalBuilder().build();
	}
	interface IBuilder{
		Recordset build();
	}
	class EmptyBuilder implements IBuilder{
		public Recordset build(){
			// No records are read; the result has the schema and no rows.
			return new Recordset(getOutputSchema());
		}
	}
	/**
	 * Groups records by the dimensions and aggregates the metrics per group.
	 */
	class NormalBuilder implements IBuilder{
		public Recordset build(){
			// The first record of a group creates its entry; later records with the same key count
			// into it.
			Map<String,CountEntry> dataMap = new HashMap<String,CountEntry>();

			for(Record rec : rset.getRecords() ){
				String groupbyKey = createGroupbyKey(rec);
				CountEntry entry = dataMap.get(groupbyKey);
				if(entry==null){
					entry = new CountEntry(groupbyKey, createMetrics());
					dataMap.put(groupbyKey, entry);
				}

				entry.count(rec);
			}

			Recordset outset = new Recordset(getOutputSchema());
			// Output row order follows HashMap iteration, not input order.
			for(CountEntry entry : dataMap.values()){

				Record rec = outset.createRecord();
				// split the group key back into its dimension values
				String[] dimValues = StringUtil.split(entry.getKey(),DELIMITER_CHART);
				int col = 0;
				for(String dv : dimValues){
					// Dimension values are written back as strings whatever their source type,
					// with "-" for missing ones.
					rec.setString(col++,dv);
				}

				// metric values follow the dimension columns
				int j =0;
				for(Metric m : entry.getData()){
					// After the dimension loop col equals the number of dimensions, so metric j
					// lands at column col+j.
					rec.setNumber(col+j, m.getValue());
					j++;
				}
			}
			return outset;
		}

	}
	class NoMetricBuilder implements IBuilder{
		public Recordset build(){
			Recordset outset = new Recordset(getOutputSchema());
			// One output row per input record: duplicate dimension tuples are not merged, and
			// values are copied as objects, keeping their type.
			for(Record rec :rset.getRecords()){
				Record newrec = outset.createRecord();
				int i=0;
				for(Field fld :dimlist){
					newrec.setObject(i++, rec.getObject(fld.getName()));
				}
			}
			return outset;
		}

	}
	/**
	 * Aggregates all records into a single row when no dimension is given.
	 */
	class NoDimentionBuilder implements IBuilder{
		public Recordset build(){
			// Even with no input records this emits one row holding the untouched metrics' values.
			CountEntry entry = new CountEntry("-", createMetrics());
			for(Record rec : rset.getRecords() ){
				entry.count(rec);
			}
			Recordset outset = new Recordset(getOutputSchema());

			Record rec = outset.createRecord();

			int j =0;
			for(Metric m : entry.getData()){

				rec.setNumber(j++, m.getValue());
			}
			return outset;
		}
	}
}
