/*
 * Marks one task succeeded. For the id under "taskId", it sets the state to 执行成功, the end time to
 * now and the result from "result", then commits.
 */
package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.util.DateTime;

public class CDTaskExecuteSuccess extends JdbcUpdateOperation {

	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback() {
			public void execute(DBAccess db) throws Exception {
				// "taskId" must be stored as an Integer, because a null is unboxed here.
				int id = (Integer) CDTaskExecuteSuccess.this.getContext().getParam("taskId");
				String result = CDTaskExecuteSuccess.this.getContext().getString("result");
				String sql = "update tb_task set d_state=?,d_end_time=?,d_result=? where d_id=?";
				System.out.println(sql);
				db.execute(sql, new Object[] { "执行成功", DateTime.formatNow(), result, Integer.valueOf(id) });

				db.commit();
			}
		};
	}
}
