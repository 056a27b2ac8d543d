/*
 * Saves a task taken from the context key "task". The row goes into tb_task, including its agent
 * name, and the serialized content goes into tb_devops_object keyed by its MD5, so identical
 * contents share one row. The task insert comes first, then the content if absent, and a single
 * commit follows both.
 */
package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.core.operation.OperationContext;
import dataq.devops.cd.CDTask;
import dataq.util.DateTime;
import dataq.util.MD5Util;

public class CDTaskAdd extends JdbcUpdateOperation {

	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback() {
			// Counts rows with this hash and inserts only when the count is zero.
			private void addObjectContent(String md5, String content, DBAccess db) throws Exception {
				String sql = "select count(*)  as cnt from tb_devops_object where d_content_md5=?";
				int cnt = db.queryForInt(sql, new Object[] { md5 });
				if (cnt > 0)
					return;
				sql = "insert into tb_devops_object(d_content_md5,d_content,d_create_time) values(?,?,?)";
				db.execute(sql, new Object[] {md5, content, DateTime.now().format() });
			}

			public void execute(DBAccess db) throws Exception {
				OperationContext context = CDTaskAdd.this.getContext();
				CDTask task = (CDTask) context.getParam("task");

				// The hash is taken from the stored string itself, which lets CDTaskQuery and
				// CDTaskGetNextTasks rejoin content to task rows.
				String objectContent = task.createObjectContent();
				String objectMD5 = MD5Util.md5(objectContent);

				String sql = "insert into tb_task (d_id,d_parent_id,d_execute_id,d_category,d_name,d_desc,d_agent_name,d_content_md5,d_state,d_create_time) values(?,?,?,?,?,?,?,?,?,?)";
				// The state is whatever the task holds. The ready-task claim only picks up rows
				// whose state equals 就绪.
				db.execute(sql, new Object[] { Integer.valueOf(task.getId()), Integer.valueOf(task.getParentId()),
						Integer.valueOf(task.getExecuteId()), task.getCategoryString(), task.getName(), task.getDesc(),
						task.getAgentName(), objectMD5,task.getState(), DateTime.now().format() });

				addObjectContent(objectMD5, objectContent, db);
				db.commit();
			}
		};
	}

}
