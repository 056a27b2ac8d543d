/*
 * Lists pipelines by joining tb_pipeline to tb_devops_object on the content hash. Optional filters
 * are read from the operation context and appended to the where clause, and each row is mapped by
 * CDPipelineMapper.
 */
package dataq.devops.dao;

import dataq.core.operation.JdbcQueryOperation;

public class CDPipelineQuery extends JdbcQueryOperation {

	public CDPipelineQuery() {
		setRowMapper(new CDPipelineMapper());
		setQueryFor(JdbcQueryOperation.QueryFor.ForList);
	}

	public String createSQLSelect() {
		// The base statement already has a where clause, so every appended filter starts with
		// "and".
		String sql = new StringBuilder()
				.append("select d_id,d_execute_id, d_parent_id,d_name,d_desc,d_category,d_state,a.d_create_time,d_start_time,d_end_time,d_content from tb_pipeline   a,tb_devops_object b where a.d_content_md5=b.d_content_md5 ")
				.append(createWhereCondition()).toString();
		return sql;
	}

	/** 转义双引号字符串中的反斜杠与双引号 */
	private static String escape(String value) {
		return value == null ? null : value.replace("\\", "\\\\").replace("\"", "\\\"");
	}

	private String createWhereCondition() {
		// "(1=1)" lets each optional clause begin with "and" whether or not any other filter was
		// added.
		StringBuffer buf = new StringBuffer("and (1=1) ");

		// Numeric filters must be stored as Integer, because the cast fails on other types. They
		// are appended unquoted.
		Integer id = (Integer) getContext().getParam("pipelineId");
		if (id != null) {
			buf.append(new StringBuilder().append(" and d_id=").append(id).toString());
		}

		Integer parentId = (Integer) getContext().getParam("parentId");
		if (parentId != null) {
			buf.append(new StringBuilder().append(" and d_parent_id=").append(parentId).toString());
		}

		Integer executeId = (Integer) getContext().getParam("executeId");
		if (executeId != null) {
			buf.append(new StringBuilder().append(" and d_execute_id=").append(executeId).toString());
		}

		
		// The state goes inside double quotes after escaping. For example, pipelineId 5 with state
		// 就绪 yields "and (1=1)  and d_id=5 and d_state="就绪"".
		String state = getContext().getString("state");
		if (state != null) {
			buf.append(new StringBuilder().append(" and d_state=\"").append(escape(state)).append("\"").toString());
		}

		return buf.toString();
	}
}
