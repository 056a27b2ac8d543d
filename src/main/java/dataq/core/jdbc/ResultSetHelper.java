/*
 * Turns an open JDBC ResultSet into the program's own forms: a scalar from column 1 of the first
 * row, objects from an IRowMapper, ValueObjects keyed by column label, a Recordset, or Records
 * streamed to a DataConsumer. Tabular conversions first build a Schema from the metadata, then
 * pick a typed JDBC getter per column from each Field's data type. Conversions close the result
 * set and drop the reference, so one helper serves one conversion.
 */
package dataq.core.jdbc;

import dataq.core.ValueObject;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;
import dataq.util.DateTime;

import java.sql.Date;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

public class ResultSetHelper {

	/**
	 * Set to null by close(); the null checks in the scalar methods and asRecordset depend on
	 * that.
	 */
	private ResultSet rs;
	
	public ResultSetHelper(ResultSet rs) {
		this.rs = rs;
	}
	
	/**
	 * Moves to the first row, reads column 1 and closes; the other scalar methods repeat these
	 * steps with their own getter. Per JDBC, a SQL NULL reads as 0 here.
	 */
	public int asInt() throws Exception {
		
		if(rs == null) {
			throw new RuntimeException("查询没有数据!");
		}
		rs.next();
		int ret = rs.getInt(1);
		close();
		return ret;
	}
	
	public long asLong() throws Exception {
		
		if(rs == null) {
			throw new RuntimeException("查询没有数据!");
		}
		rs.next();
		long ret = rs.getLong(1);
		close();
		return ret;
	}
	
	public double asDouble() throws Exception {
		
		if(rs == null) {
			throw new RuntimeException("查询没有数据!");
		}
		rs.next();
		double ret = rs.getDouble(1);
		close();
		return ret;
	}
	
	public float asFloat() throws Exception {
		
		if(rs == null) {
			throw new RuntimeException("查询没有数据!");
		}
		rs.next();
		float ret = rs.getFloat(1);
		close();
		return ret;
	}
	
	public String asString() throws Exception {
		
		if(rs == null) {
			throw new RuntimeException("查询没有数据!");
		}
		rs.next();
		String ret = rs.getString(1);
		close();
		return ret;
	}
	
	/**
	 * Hands rows on one at a time instead of collecting them: beforeProcess runs before the first
	 * row, process once per Record, and afterProcess only after the result set is closed. The
	 * schema is returned so the caller can read the records' fields.
	 */
	public Schema queryAndConsume(DataConsumer<Record> consumer) throws Exception {
		
		ResultSetMetaData rsmd = rs.getMetaData();
		int ncol = rsmd.getColumnCount();
		// Always true, so every text value is trimmed at both ends; a null stays null.
		boolean trimspace = true;
		
		Schema schema = createSchema(rsmd);
		
		consumer.beforeProcess();
		
		while(rs.next()) {
			Record rec = new Record(schema);
			// Record slots count from 0 and JDBC columns from 1, hence j+1 in each getter.
			for(int j=0;j<ncol;j++){	
				
				switch(schema.getField(j).getDataType()) {
				case INT:
					rec.setNumber(j, rs.getInt(j+1));
					break;
				case LONG:
					rec.setNumber(j, rs.getLong(j+1));
					break;
				case FLOAT:
					rec.setNumber(j,rs.getFloat(j+1));
					break;
				case DOUBLE:
					rec.setNumber(j, rs.getDouble(j+1));
					break;
				case DATE:
					rec.setObject(j, this.getDate(rs,j+1));
					break;
				case DATETIME:
					rec.setObject(j, this.getDateTime(rs, j+1));
					break;
				case BLOB:
					rec.setObject(j, rs.getBlob(j+1));
					break;
				default:
					String temp = rs.getString(j+1);
					if(temp!=null&&trimspace){
						temp = temp.trim();
					}
					rec.setString(j,temp);
				}
			}
			
			consumer.process(rec);
		}
		
		close();
		
		consumer.afterProcess();
		
		return schema;
	}
	
	/**
	 * Maps only the first row and returns null when there is none. The cast to T is unchecked, so
	 * a wrong T fails with a ClassCastException at the caller.
	 */
	public <T> T asObject(IRowMapper mapper) throws Exception {
		
		if(rs.next()) {
			
			T ret = (T)mapper.mapRow(rs);
			close();
			return ret;
		} else {
			
			return null;
		}
	}
	
	public <T> List<T> asList(IRowMapper mapper) throws Exception {
		
		List<T> retlist = new ArrayList<T>();
		while(rs.next()) {
		    retlist.add((T)mapper.mapRow(rs));
	    }
		
		close();
		
		return retlist;
	}
	
	public List<ValueObject> asValueObjectList() throws Exception {
		
		List<ValueObject> retlist = new ArrayList<ValueObject>();
		ResultSetMetaData rsmd =  rs.getMetaData();		
		Schema schema = createSchema(rsmd);
		
		while(rs.next()) {
			
			ValueObject vo = createValueObject(rs,schema);
		    retlist.add(vo);
	    }
		
		close();

		return retlist;
	}
	
	private DateTime getDateTime(ResultSet rs,int index) throws Exception {
		
		Timestamp dt = rs.getTimestamp(index);
		if(dt == null) {
			return null;
		}
		return DateTime.fromMiliSeconds(dt.getTime());
	}
	
	private DateTime getDate(ResultSet rs,int index) throws Exception {
		
		Date dt = rs.getDate(index);
		if(dt == null) {
			return null;
		}
		return DateTime.fromMiliSeconds(dt.getTime());
	}
	
	/**
	 * Unlike the Record paths, a null text value leaves its key unset instead of storing null.
	 */
	private ValueObject createValueObject(ResultSet rs, Schema schema) throws Exception {
			
		int ncol = schema.fields().length;
		
		boolean trimspace = true;
		
		ValueObject vo = new ValueObject();
		for(int j=0;j<ncol;j++){	
			
			Field fld = schema.getField(j);
			
			switch(fld.getDataType()) {
			case INT:
				vo.setNumber(fld.getName(), rs.getInt(j+1));
				break;
			case LONG:
				vo.setNumber(fld.getName(), rs.getLong(j+1));
				break;
			case FLOAT:
				vo.setNumber(fld.getName(), rs.getFloat(j+1));
				break;
			case DOUBLE:
				vo.setNumber(fld.getName(), rs.getDouble(j+1));
				break;
			case DATE:
				vo.setObject(fld.getName(), this.getDate(rs,j+1));
				break;
			case DATETIME:
				vo.setObject(fld.getName(), this.getDateTime(rs,j+1));
				break;
			case BLOB:
				vo.setObject(fld.getName(), rs.getBlob(j+1));
				break;
			default:
				String temp = rs.getString(j+1);
				if(temp!=null&&trimspace){
					temp = temp.trim();
				}
				if(temp!=null) {
				  vo.setString(fld.getName(), temp);
				}
			}
		}
		
		return vo;
	}
	
	/**
	 * Close errors are swallowed so a result already read is still returned.
	 */
	private void close() {
		
		if(rs!=null) {
			try {
				rs.close();
			}catch(Exception ex) {}
			rs = null;
		}
	}
	
	public ValueObject asValueObject() throws Exception {
		ResultSetMetaData rsmd =  rs.getMetaData();

		if(!rs.next()){
			return null;
		}
		
		ValueObject vo = createValueObject(rs,createSchema(rsmd));
		close();
		return vo;
	}
	
	/**
	 * Each Field gets the column label, which is the alias when the query gives one, and the
	 * database type name.
	 */
	private Schema createSchema(ResultSetMetaData rsmd) throws Exception {
		
		int ncol = rsmd.getColumnCount();
		Schema schema = new Schema();
		
		for(int j=0;j<ncol;j++){	
			Field fld = new Field(rsmd.getColumnLabel(j+1),rsmd.getColumnTypeName(j+1));
			schema.addField(fld);
		}
		 
		return schema;
	}
	
	/**
	 * Same per-column conversion as queryAndConsume, but keeps every Record in one in-memory
	 * Recordset.
	 */
	public Recordset asRecordset() throws Exception {
		
		if(rs==null) {
			return null;
		}
		
		ResultSetMetaData rsmd = rs.getMetaData();
		int ncol = rsmd.getColumnCount();
		boolean trimspace = true;
		
		Schema schema = createSchema(rsmd);
		Recordset rset = new Recordset(schema);
		
		while(rs.next()) {
			Record rec = new Record(schema);
			for(int j=0;j<ncol;j++){	
				
				switch(schema.getField(j).getDataType()) {
				case INT:
					rec.setNumber(j, rs.getInt(j+1));
					break;
				case LONG:
					rec.setNumber(j, rs.getLong(j+1));
					break;
				case FLOAT:
					rec.setNumber(j,rs.getFloat(j+1));
					break;
				case DOUBLE:
					rec.setNumber(j, rs.getDouble(j+1));
					break;
				case DATE:
					rec.setObject(j, this.getDate(rs,j+1));
					break;
				case DATETIME:
					rec.setObject(j, this.getDateTime(rs,j+1));
					break;
				case BLOB:
					rec.setObject(j, rs.getBlob(j+1));
					break;
				default:
					String temp = rs.getString(j+1);
					if(temp!=null&&trimspace){
						temp = temp.trim();
					}
					rec.setString(j,temp);
				}
			}
			rset.addRecord(rec);
		}
		
		close();
		
		return rset;
	}
}
