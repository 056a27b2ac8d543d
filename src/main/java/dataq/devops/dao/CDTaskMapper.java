/*
 * Builds a CDTask from one row of the task/content join. The stored content is deserialized into a
 * Task and attached, which copies its name, description and agent name. Row columns then set the
 * id, parent, execute id, category, state, result and agent name, and non-null timestamps become
 * formatted strings.
 */
package dataq.devops.dao;

import dataq.core.jdbc.IRowMapper;
import dataq.devops.Category;
import dataq.devops.cd.CDTask;
import dataq.model.task.Task;
import dataq.util.DateTime;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;

public class CDTaskMapper implements IRowMapper {

	/**
	 * Needs a non-null timestamp, which is why each call below is guarded.
	 */
	public static String toDateTime(Timestamp ts) throws SQLException {
		return DateTime.fromMiliSeconds(ts.getTime()).format();
	}

	public CDTask mapRow(ResultSet rs) throws Exception {
		CDTask cdTask = new CDTask();
		String strObject = rs.getString("d_content");
		// Name and description come only from the content; the selected d_name and d_desc columns
		// are not read.
		Task task = (Task) cdTask.fromObjectContent(strObject);
		cdTask.setTask(task);

		cdTask.setId(rs.getInt("d_id"));
		cdTask.setParentId(rs.getInt("d_parent_id"));
		cdTask.setExecuteId(rs.getInt("d_execute_id"));
		cdTask.setExecuteId(rs.getInt("d_execute_id"));
		cdTask.setId(rs.getInt("d_id"));
		cdTask.setCategory(Category.fromString(rs.getString("d_category")));
		cdTask.setState(rs.getString("d_state"));
		cdTask.setResult(rs.getString("d_result"));
		// This runs after setTask, so the column's agent name replaces the one copied from the
		// Task.
		cdTask.setAgentName(rs.getString("d_agent_name"));
		
		// A null timestamp leaves its field unset, as with start and end times before a task is
		// claimed.
		if(rs.getTimestamp("d_create_time")!=null)
			cdTask.setCreateTime(toDateTime(rs.getTimestamp("d_create_time")));
		if(rs.getTimestamp("d_start_time")!=null)
			cdTask.setStartTime(toDateTime(rs.getTimestamp("d_start_time")));
		if(rs.getTimestamp("d_end_time")!=null)
			cdTask.setEndTime(toDateTime(rs.getTimestamp("d_end_time")));
		return cdTask;
	}
}
