package dataq.core.jdbc;

import java.sql.Connection;

/**
 * abstract DB statement 
 * the subclass includes: DBQueryStatement and DBUpdateStatment.
 * supports params and direct sql, you can not mix use them
 * 
 */
public abstract class DBStatement {

	private Connection connection;
	public Connection getConnection() {
		return connection;
	}
	
	/**
	 * Null and an empty array both count as having no params.
	 */
	public boolean hasParams() 
	{
		if(this.sqlParams!=null && this.sqlParams.length>0)	
			return true;
		else 
			return false;
	}
	
	public  DBStatement setConnection(Connection connection) {
		this.connection = connection;
		return this;
	}
	private int timeout;

	public int getTimeout() {
		return timeout;
	}

	/**
	 * Seconds, passed to setQueryTimeout; 0 or less means no limit.
	 */
	public DBStatement setTimeout(int timeout) {
		this.timeout = timeout;
		return this;
	}
	
	private String sql;
	public String getSql() {
		return sql;
	}
	public DBStatement setSql(String sql) {
		this.sql = sql;
		return this;
	}
	private Object[] sqlParams;
	public Object[] getSqlParams() {
		return sqlParams;
	}
	/**
	 * The array is kept as given, not copied; changes to it before running show up in the query.
	 */
	public DBStatement setSqlParams(Object[] sqlParams) {
		this.sqlParams = sqlParams;
		return this;
	}

}
