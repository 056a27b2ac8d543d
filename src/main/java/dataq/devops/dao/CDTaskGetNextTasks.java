/*
 * Claims the ready tasks of one agent. It selects tb_task rows in state 就绪 for the context's
 * agentName, gives each a fresh execute id from CDService, and marks each 执行中 with the current
 * start time. All updates commit together before the list is returned.
 */
package dataq.devops.dao;

import dataq.core.operation.JdbcQueryOperation;
import dataq.core.operation.OperationResult;
import dataq.devops.cd.CDService;
import dataq.devops.cd.CDTask;
import dataq.util.DateTime;

import java.util.List;

public class CDTaskGetNextTasks extends JdbcQueryOperation {

	public CDTaskGetNextTasks() {
		setQueryFor(JdbcQueryOperation.QueryFor.ForList);
	}

	/** 转义双引号字符串中的反斜杠与双引号 */
	private static String escape(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	public OperationResult doExecute() throws Exception {
		String sqlQuery = new StringBuilder()
				.append("select d_id,d_execute_id, d_parent_id,d_name,d_desc,d_category,d_agent_name,d_state,d_result,a.d_create_time,d_start_time,d_end_time,d_content from tb_task  a,tb_devops_object b where a.d_content_md5=b.d_content_md5  and d_state=\"就绪\" and d_agent_name=\"").append(escape(getContext().getString("agentName"))).append("\"").toString();
		// The mapper is set on the DBAccess itself, because this method queries it directly.
		getDBAccess().setRowMapper(new CDTaskMapper());
		List<CDTask> list = getDBAccess().queryForList(sqlQuery);

		CDService service = CDService.create();
		for (CDTask task : list) {
			int taskId = task.getId();

			// Each task gets its own id, and it is stored both on the returned object and in the
			// row.
			int executeId = service.nextExecuteId();
			task.setExecuteId(executeId);

			// The returned objects keep the state they were read with; only their execute id is
			// updated in memory.
			String sqlupdate = "update tb_task set d_state=?,d_start_time=?,d_execute_id=? where d_id=?";
			getDBAccess().execute(sqlupdate,
					new Object[] { "执行中", DateTime.formatNow(), Integer.valueOf(executeId), Integer.valueOf(taskId) });
		}
		// One commit covers every row's update, and an exception inside the loop skips it.
		getDBAccess().commit();
		return successResult(list);
	}

	/**
	 * Returns null; doExecute builds and runs the query itself.
	 */
	public String createSQLSelect() {
		return null;
	}
}
