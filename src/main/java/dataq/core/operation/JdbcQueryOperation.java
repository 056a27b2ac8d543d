/*
 * Runs a SELECT statement built by the subclass's createSQLSelect and wraps the rows in an
 * OperationResult. The shape of the result follows the QueryFor mode, which defaults to Recordset.
 * doExecute builds the SQL once, installs the row mapper on the DBAccess and switches on the mode.
 * The ForObject and ForList modes also need a row mapper. The protected query helpers each give
 * one fixed shape for subclasses that override doExecute, and each of them calls createSQLSelect
 * again.
 */
package dataq.core.operation;

import dataq.core.ValueObject;
import dataq.core.data.schema.Recordset;
import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IRowMapper;

import java.util.List;

public abstract class JdbcQueryOperation extends JdbcOperation {

	/**
	 * ForObject, ForList, queryObject and queryForForList need this mapper. It may stay null for
	 * the other modes.
	 */
	private IRowMapper mapper;

	public abstract String createSQLSelect();


	protected OperationResult queryForInt() throws Exception {
		DBAccess db = this.getDBAccess();
		Integer nInt = db.queryForInt(this.createSQLSelect());
		return this.successResult(nInt);
		
	}
	
	protected OperationResult queryForLong() throws Exception {
		long nLong = this.getDBAccess().queryForLong(this.createSQLSelect());
		return this.successResult(nLong);
		
	}
	
	protected OperationResult queryForDouble() throws Exception {
		DBAccess db = this.getDBAccess();
		double nDouble = db.queryForDouble(this.createSQLSelect());
		return this.successResult(nDouble);
		
	}	

	protected OperationResult queryForFloat() throws Exception {
		float nFloat = this.getDBAccess().queryForFloat(this.createSQLSelect());
		return this.successResult(nFloat);
	}
	
	protected OperationResult queryValueObject() throws Exception {
		ValueObject vo = this.getDBAccess().queryForValueObject(this.createSQLSelect());
		return this.successResult(vo);
	}
	
	protected OperationResult queryValueObjectList() throws Exception {
		List<ValueObject> volist = this.getDBAccess().queryForValueObjectList(this.createSQLSelect());
		return this.successResult(volist);
	}
	
	protected OperationResult queryObject() throws Exception {
		// The mapper is checked first and then installed on the DBAccess right before the query,
		// so the query uses this operation's mapper.
		if (mapper == null) {
			throw new RuntimeException("未定义RowMapper");
		}
		this.getDBAccess().setRowMapper(mapper);
		return this.successResult(this.getDBAccess().queryForObject(this.createSQLSelect()));
	}
		
	protected OperationResult queryForForList() throws Exception {
		if (mapper == null) {
			throw new RuntimeException("未定义RowMapper");
		}
		this.getDBAccess().setRowMapper(mapper);
		return this.successResult(this.getDBAccess().queryForList(this.createSQLSelect()));
	}

	protected OperationResult queryForRecordset() throws Exception {
		Recordset rset = this.getDBAccess().queryForRecordset(this.createSQLSelect());
		return this.successResult(rset);
	}
	
	public static enum QueryFor{
		ForObject,ForList,
		ForValueObject,ForValueObjectList,
		ForRecordset,
		ForDouble,ForFloat,ForLong,ForInteger
	}

	/**
	 * With no setQueryFor call, doExecute returns a Recordset.
	 */
	private QueryFor queryFor = QueryFor.ForRecordset;

	public QueryFor getQueryFor() {
		return queryFor;
	}
	
	public void setQueryFor(QueryFor queryFor) {
		this.queryFor = queryFor;
	}
	
	@Override
	public OperationResult doExecute() throws Exception {
		
		// The SQL is built once per execution here, unlike the helpers, which each call
		// createSQLSelect themselves.
		String sqlSelect = createSQLSelect();

		DBAccess db = this.getDBAccess();
		// The mapper is set for every mode, even when it is null, and replaces any mapper set
		// earlier on the same DBAccess.
		db.setRowMapper(mapper);
		

		switch (this.getQueryFor()) {
		case ForObject:
			if (mapper == null) {
				// The exception is caught by execute() and returned as a failed result, and
				// afterExecute still releases the DBAccess.
				throw new RuntimeException("未定义RowMapper");
			}
			return this.successResult(db.queryForObject(sqlSelect));
		case ForList:
			if (mapper == null) {
				throw new RuntimeException("未定义RowMapper");
			}
			return this.successResult(db.queryForList(sqlSelect));
		case ForValueObject:
			ValueObject vo = db.queryForValueObject(sqlSelect);
			return this.successResult(vo);
		case ForValueObjectList:
			List<ValueObject> volist = db.queryForValueObjectList(sqlSelect);
			return this.successResult(volist);
			
		case ForRecordset:
			// getDBAccess returns the same object as db.
			Recordset rset = this.getDBAccess().queryForRecordset(sqlSelect);
			return this.successResult(rset);
		case ForDouble:
			double nDouble = db.queryForDouble(sqlSelect);
			// successResult boxes primitives, so asNumber works for all four numeric modes. asInt
			// only works for ForInteger, because a ForLong result is a Long and the cast would
			// fail.
			return this.successResult(nDouble);
		case ForFloat:
			float nFloat = db.queryForFloat(sqlSelect);
			return this.successResult(nFloat);
		case ForLong:
			long nLong = db.queryForLong(sqlSelect);
			return this.successResult(nLong);		
		case ForInteger:
			Integer nInt = db.queryForInt(sqlSelect);
			return this.successResult(nInt);
			
		// Each of the nine QueryFor constants has its own case. A null queryFor throws
		// NullPointerException at the switch, which execute() turns into a failed result.
		default:
			if (mapper != null) {
				return this.successResult(db.queryForList(sqlSelect));
			} else {
				throw new RuntimeException("不支持的查询类型");
			}
		}
	}
	
	public IRowMapper getRowMapper() {
		return this.mapper;
	}

	public void setRowMapper(IRowMapper mapper) {
		this.mapper = mapper;
	}
}
