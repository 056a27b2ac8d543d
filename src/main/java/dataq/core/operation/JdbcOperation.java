/*
 * Base for database operations. It holds a DBAccess that must be set before execution and releases
 * it in afterExecute, after doExecute succeeds or fails.
 */
package dataq.core.operation;

import dataq.core.jdbc.DBAccess;

public abstract class JdbcOperation extends AbstractOperation {
	private DBAccess dbAccess;

	public DBAccess getDBAccess() {
		return dbAccess;
	}

	public JdbcOperation setDBAccess(DBAccess dbAccess) {
		this.dbAccess = dbAccess;
		return this;
	}

	@Override
	public void afterExecute() {
		DBAccess.release(dbAccess);
	}

}
