/*
 * Runs one SELECT on a connection it is given and turns the result into a list, a single object, a
 * scalar, a Recordset or a stream of records. Callers chain setConnection, setTimeout, setSql and
 * setSqlParams, then call one queryFor method. Each of those methods picks a plain or prepared
 * query by whether parameters exist, converts the ResultSet with ResultSetHelper, and closes the
 * statement in finally. The connection itself is never closed here and stays with the caller.
 */
package dataq.core.jdbc;

import dataq.core.ValueObject;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;

/**
 * DataBase query class
 * 
 */
public class DBQueryStatement extends  DBStatement {
	/**
	 * query for list
	 * @param <T>
	 * @param rowmap
	 * @return
	 * @throws Exception
	 */
	public <T> List<T> queryForList(IRowMapper rowmap) throws Exception {
		// Conversion finishes before the finally block closes the statement, which under JDBC also
		// closes its ResultSet, so the helper must read everything it needs here.
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asList(rowmap);
		} finally {
			releaseResource(query);
		}

	}

	public <T> T queryForObject(IRowMapper rowmap) throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asObject(rowmap);
		} finally {
			releaseResource(query);
		}

	}

	public ValueObject queryForValueObject() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asValueObject();
		} finally {
			releaseResource(query);
		}

	}

	public List<ValueObject> queryForValueObjectList() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asValueObjectList();
		} finally {
			releaseResource(query);
		}
	}

	public String queryForString() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asString();
		} finally {
			releaseResource(query);
		}

	}

	public int queryForInt() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asInt();
		} finally {
			releaseResource(query);
		}
	}

	public long queryForLong() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asLong();
		} finally {
			releaseResource(query);
		}

	}

	public float queryForFloat() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asFloat();
		} finally {
			releaseResource(query);
		}

	}
	public double queryForDouble() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asDouble();
		} finally {
			releaseResource(query);
		}

	}
	
	public Schema queryAndConsume(DataConsumer<Record> dataConsumer) throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).queryAndConsume(dataConsumer);
		} finally {
			releaseResource(query);
		}
	}

	public Recordset queryForRecordset() throws Exception {
		IQuery query = createQuery();
		try {
			ResultSet rs = query.doQuery();
			return new ResultSetHelper(rs).asRecordset();
		} finally {
			releaseResource(query);
		}
	}

	private void releaseResource(IQuery query) {
		if (query != null)
			query.close();
	}

	private IQuery createQuery() throws Exception {
		// Null and empty arrays both take the plain Statement path, so SQL with ? markers needs at
		// least one parameter.
		if (getSqlParams() == null || getSqlParams().length == 0) {
			return new Query();
		} else {
			return new ParamQuery();
		}
	}

	/**
	 * These overrides return DBQueryStatement rather than DBStatement, so a chain of setters can
	 * end in a queryFor call.
	 */
	@Override
	public DBQueryStatement setConnection(Connection connection) {
		super.setConnection(connection);
		return this;
	}
	@Override
	public DBQueryStatement setTimeout(int timeout) {
		super.setTimeout(timeout);
		return this;
	}

	@Override
	public DBQueryStatement setSql(String sql) {
		super.setSql(sql);
		return this;
	}

	@Override
	public DBQueryStatement setSqlParams(Object[] sqlParams) {
		super.setSqlParams(sqlParams);
		return this;
	}

	/**
	 * Lets the queryFor methods run and close either statement kind the same way.
	 */
	interface IQuery {
		public ResultSet doQuery() throws Exception;

		public void close();
	}

	class Query implements IQuery {
		Statement stmt = null;

		@Override
		public ResultSet doQuery() throws Exception {
			stmt = getConnection().createStatement();
			// A zero or negative timeout leaves the driver default in place; a positive value is
			// in seconds.
			if(getTimeout()>0)
			  stmt.setQueryTimeout(getTimeout());
			return stmt.executeQuery(getSql());
		}

		@Override
		public void close() {
			// Close errors are swallowed, so a failure here cannot replace the query's own
			// exception.
			try {
				if (stmt != null)
					stmt.close();
				//close后置空，避免重复close
				stmt=null;
			} catch (Exception e) {
				//ignore
			}
		}

	}

	class ParamQuery implements IQuery {
		private PreparedStatement preparedStatement = null;

		@Override
		public ResultSet doQuery() throws Exception {
			// A new PreparedStatement is made on each call and held in the field so close can
			// release it.
			preparedStatement = getConnection().prepareStatement(getSql());
			if(getTimeout()>0)
				  preparedStatement.setQueryTimeout(getTimeout());
			Object[] sqlParams = getSqlParams();
			// Parameters bind 1-based in array order: for example, {5, "x"} sets index 1 to 5 and
			// index 2 to "x".
			for (int i = 0; i < sqlParams.length; i++) {
				preparedStatement.setObject(i + 1, sqlParams[i]);
			}
			return preparedStatement.executeQuery();
		}

		@Override
		public void close() {
			try {
				if (preparedStatement != null)
					preparedStatement.close();
				   preparedStatement=null;
			} catch (Exception e) {
				//ignore
			}
		}

	}

}
