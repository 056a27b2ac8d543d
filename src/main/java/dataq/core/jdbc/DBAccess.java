/*
 * Wraps one JDBC connection taken from a named data source in JdbcConnectionManager and runs
 * updates and queries on it. getConnection fetches the connection lazily and caches it for every
 * later call, and close hands it back to the manager. Each query builds a fresh DBQueryStatement
 * bound to that connection and the current timeout, and each update builds a DBUpdateStatement.
 * Transactions are explicit: commit, rollback and release act on the cached connection, and
 * execute(callback) ends a unit of work with a commit on success or a rollback and release on
 * failure.
 */
package dataq.core.jdbc;

import dataq.core.ValueObject;
import dataq.core.data.DataConsumer;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;

import java.sql.Connection;
import java.sql.DatabaseMetaData;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * database access client
 * 
 *
 */
public final class DBAccess {

	/**
	 * When true, execute(callback) hands the connection back to the manager after a successful
	 * commit; when false, the connection stays open for more work.
	 */
	private boolean autoRelease=true;
	public void setAutoRelease(boolean autoRelease) {
		this.autoRelease = autoRelease;
	}
	private String dsname;
	private Connection connection=null;
	private IRowMapper rowMapper;
	/**
	 * Query timeout in seconds, passed to each query statement; 0 sets no limit.
	 */
	private int timeOut=0;
	public int getTimeOut() {
		return timeOut;
	}
	public void setTimeOut(int timeOut) {
		this.timeOut = timeOut;
	}
	/**
	 * Uses the data source named default without checking that it exists, unlike the named
	 * constructor.
	 */
	public DBAccess(){dsname="default";}
	public IRowMapper getRowMapper() {
		return rowMapper;
	}
	public void setRowMapper(IRowMapper rowMapper) {
		this.rowMapper = rowMapper;
	}
	
	/**
	 * construct DBAccess client with a specified datasource name 
	 * @param dsName
	 */
	public DBAccess(String dsName){
		// Fails fast with a RuntimeException when the manager knows no data source by that name.
		if(JdbcConnectionManager.getInstance().getDatasource(dsName)==null)
			throw new RuntimeException("数据源["+dsName+"]不存在!");
		dsname=dsName;
	}
	@Override
	public String toString(){return dsname;}
	
	/**
	 * release one DBAccess client
	 * @param db
	 */
	public static void release(DBAccess db){
		// Rolls back any uncommitted work, then closes even if the rollback fails; errors are
		// printed and swallowed. Setting db to null only clears the local copy.
		try {
		if(db!=null){
			try {
				db.rollback();
			} finally {
				db.close();
			}
			db=null;
		}
		} catch (Exception e) {
			e.printStackTrace();
		   }
		} 
	
	/**
	 * execute with callback function
	 * @param callback
	 */
	public void execute(IDBAccessCallback callback){
		// On success the work is committed and the connection kept unless autoRelease; on any
		// failure, release rolls it back and the exception is rethrown wrapped.
		try {
			// The callback receives this same instance, so all of its work shares one connection
			// and one transaction.
			callback.execute(this);
			this.commit();
			if(autoRelease)this.close();
		} catch (Exception e) {
			DBAccess.release(this);
			throw new RuntimeException(e);
		}
	}
	
	/**
	 * set shared connection
	 * @param connection
	 */
	public void setConection(Connection connection){
		// A connection set here is used instead of fetching one, and close still hands it to the
		// manager under this instance's data source name.
		this.connection=connection;
	}
	
	/**
	 * get connection
	 * @return
	 * @throws Exception
	 */
	public Connection getConnection() throws Exception
	{	
		try{
			// The connection is fetched once and cached until close clears it, so repeated calls
			// return the same connection.
			if (this.connection == null)
				this.connection =JdbcConnectionManager.getInstance().getConnection(dsname);
			   return this.connection;
		} catch (Exception e) {
			throw e;
		}
	}

	/**
	 * execute sql statement
	 * @param sqlUpdate
	 * @param sqlParams
	 * @return
	 * @throws Exception
	 */
	public int execute(String sqlUpdate, Object[] sqlParams) throws Exception {
		// Null or empty params run as a plain Statement and anything else as a PreparedStatement;
		// the driver's update count is returned.
		DBUpdateStatement update=new DBUpdateStatement(getConnection(), sqlUpdate, sqlParams);
		update.setTimeout(this.getTimeOut());
		return update.executeUpdate();	
	}

	public int execute(String sqlUpdate) throws Exception
	{
		return execute(sqlUpdate, null);	
	}

	/**
	 * commit
	 * @throws Exception
	 */
	public void commit() throws Exception
	{
		commit(false);
	}

	public void commit(boolean bClose) throws Exception
	{
		// Unlike rollback, this calls getConnection, so committing before any statement still
		// opens a connection. The commit is skipped when the connection reports TRANSACTION_NONE.
		if( getConnection().getTransactionIsolation()!=Connection.TRANSACTION_NONE)
			connection.commit();
		
		if (bClose)
			close();
	}

	public void rollback() throws Exception
	{
		rollback(false);
	}

	public void rollback(boolean bClose) throws Exception
	{
		// With no connection there is nothing to undo, so none is opened.
		if (connection == null)
			return;
		if( connection.getTransactionIsolation()!=Connection.TRANSACTION_NONE)
			connection.rollback();
		if (bClose)
			close();
	}
	
	/**
	 * set Auto commit flag
	 * @param flag
	 * @throws SQLException 
	 */
	public void setAutoCommit(boolean flag) throws SQLException{
		// Has no effect before a connection exists, so call it after getConnection or after the
		// first statement.
		if (connection == null)return;		
		if( connection.getTransactionIsolation()!=Connection.TRANSACTION_NONE)
			connection.setAutoCommit(flag);
	}

	/**
	 * close method releases the connection
	 */
	public void close()
	{
		if (connection == null)
			return;	
		// Clearing the field makes repeated close calls no-ops and lets the next getConnection
		// fetch a new connection.
		JdbcConnectionManager.getInstance().releaseConnection( dsname,connection);
		connection=null;
	}
	
	private DBQueryStatement createQueryStatement() throws Exception  {
		// Each call builds a new statement object, so queries share only the connection and the
		// timeout.
		return new DBQueryStatement().setConnection(getConnection()).setTimeout(getTimeOut());
	}
	/**
	 * execute sql to retrive single object back  
	 * @param sqlSelect
	 * @return
	 * @throws Exception
	 */
	public ValueObject queryForValueObject(final String sqlSelect) throws Exception  {
		return createQueryStatement().setSql(sqlSelect).queryForValueObject();
	}

	/**
	 * execute with params
	 * @param sqlSelect
	 * @param sqlParam
	 * @return
	 * @throws Exception
	 */
	public ValueObject queryForValueObject(final String sqlSelect, Object[] sqlParam)
			throws Exception {
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForValueObject();
	}

	public int queryForInt(final String sql) throws Exception
	{
		return createQueryStatement().setSql(sql).queryForInt();
	}
	
	public int queryForInt(final String sqlSelect, Object[] sqlParam) throws Exception
	{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForInt();
	}

	public long queryForLong(final String sql) throws Exception
	{
		return createQueryStatement().setSql(sql).queryForLong();
	}
	
	public long queryForLong(final String sql, Object[] params) throws Exception
	{
		return createQueryStatement().setSql(sql).setSqlParams(params).queryForLong();
	}
	
	public double queryForDouble(final String sql) throws Exception
	{
		return createQueryStatement().setSql(sql).queryForDouble();
	}
	
	public double queryForDouble(final String sqlSelect, Object[] sqlParam) throws Exception
	{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForDouble();
	}
	
	public String queryForString(final String sql) throws Exception
	{
		return createQueryStatement().setSql(sql).queryForString();
	}
	
	public String queryForString(final String sqlSelect, Object[] sqlParam) throws Exception
	{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForString();
	}
	
	public float queryForFloat(final String sql) throws Exception
	{
		return createQueryStatement().setSql(sql).queryForFloat();
	}
	public float queryForFloat(final String sqlSelect, Object[] sqlParam) throws Exception
	{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForFloat();
	}
	
	public <T> T queryForObject(final String sqlSelect) throws Exception  {
		// Rows are turned into objects by the row mapper set through setRowMapper.
		return  createQueryStatement().setSql(sqlSelect).queryForObject(this.getRowMapper());
	}
			
	public <T> T queryForObject(final String sqlSelect, Object[] sqlParam
			) throws Exception {	
		return  createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForObject(this.getRowMapper());
	}
	public <T> List<T> queryForList(final String sqlSelect) throws Exception {
		return this.queryForList(sqlSelect, null);
	}

	public <T> List<T> queryForList(final String sqlSelect, Object[] sqlParam) throws Exception {
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForList(this.getRowMapper());
	
	}
	public List<ValueObject> queryForValueObjectList(final String sqlSelect, Object[] sqlParam) throws Exception {
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForValueObjectList();
	
	}
	
	public List<ValueObject> queryForValueObjectList(final String sqlSelect) throws Exception {
		return this.queryForValueObjectList(sqlSelect, null);
	
	}
	/**
	 * The consumer runs inside the query call, before the statement is closed, and a Schema is
	 * returned.
	 */
	public Schema queryAndConsume(final String sqlSelect, Object[] sqlParam, DataConsumer<Record> dataConsumer) throws  Exception{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryAndConsume(dataConsumer);
	}
	
	/**
	 * 表是否存在
	 */
	public boolean isTableExists(String tableName) throws Exception {
		ResultSet rs=null;
		try{
			DatabaseMetaData meta = this.getConnection().getMetaData();
			// The name is a JDBC metadata pattern, so _ and % act as wildcards, and any matching
			// row counts as existing.
			rs=meta.getTables(null, null, tableName, null);
			if(rs.next())
				return Boolean.TRUE;
			else
				return Boolean.FALSE;
		 }finally{
			// Only the metadata result set is closed; the connection stays cached.
			if(rs!=null)
				rs.close();
		 }
	}
	
	public Recordset queryForRecordset(final String sqlSelect) throws Exception
	{
		return queryForRecordset(sqlSelect, null);
	}
	public Recordset queryForRecordset(final String sqlSelect, Object[] sqlParam) throws Exception
	{
		return createQueryStatement().setSql(sqlSelect).setSqlParams(sqlParam).queryForRecordset();
	}
	
	static{
		// Touching the singleton on class load initializes the connection manager before any
		// instance is built.
		JdbcConnectionManager.getInstance();
	}
}
