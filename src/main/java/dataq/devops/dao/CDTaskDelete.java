/*
 * Deletes the tb_task row whose d_id equals the context parameter "taskId", then commits.
 */
package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;

public class CDTaskDelete extends JdbcUpdateOperation {

	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback() {
			public void execute(DBAccess db) throws Exception {
				// A null or non-Integer "taskId" value throws here, before any SQL runs.
				int id = (Integer) CDTaskDelete.this.getContext().getParam("taskId");
				db.execute("delete from tb_task where d_id=?", new Object[] { Integer.valueOf(id) });
				db.commit();
			}
		};
	}
}
