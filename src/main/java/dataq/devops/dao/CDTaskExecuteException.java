/*
 * Marks one task failed. For the id under "taskId", it sets the state to 执行失败, the end time to now
 * and the result text from "result", then commits.
 */
package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.util.DateTime;

public class CDTaskExecuteException extends JdbcUpdateOperation {

	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback() {
			public void execute(DBAccess db) throws Exception {
				// "taskId" must be present as an Integer; unboxing null throws.
				int id = (Integer) CDTaskExecuteException.this.getContext().getParam("taskId");
				String result = CDTaskExecuteException.this.getContext().getString("result");
				String sql = "update tb_task  set d_state=?,d_end_time=?,d_result=? where d_id=?";

				db.execute(sql, new Object[] { "执行失败", DateTime.formatNow(), result, Integer.valueOf(id) });

				db.commit();
			}
		};
	}
}
