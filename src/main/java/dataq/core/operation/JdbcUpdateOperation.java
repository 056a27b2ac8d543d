/*
 * Runs the subclass's callback through DBAccess.execute and returns the default success message.
 * JdbcOperation then releases the DBAccess.
 */
package dataq.core.operation;

import dataq.core.jdbc.IDBAccessCallback;

public abstract class JdbcUpdateOperation extends JdbcOperation {

	public abstract IDBAccessCallback createCallBack();

	@Override
	public OperationResult doExecute() throws Exception {
		this.getDBAccess().execute(this.createCallBack());
		return this.successResult();
	}
}
