/*
 * Names the DAO operations and instantiates each by reflection. Every call yields a new operation
 * carrying its constant's name and its own DBAccess on the "dataq-mysql" source.
 */
package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.operation.JdbcOperation;

public enum DevopsDaoEnum {

	IDQuery,
	CDTaskQuery,
	CDTaskQueryData,
	CDTaskGetNextTasks,
	CDTaskAdd,
	CDTaskDelete,
	CDTaskExecuteSuccess,
	CDTaskExecuteException,
	CDTaskUploadData,
	CDTaskDownloadData,
	CDPipelineAdd,
	CDPipelineDelete,
	CDPipelineQuery,
	CDPipelineUpdateState,
	CDStageUpdateState,
	ProfileAdd,
	ProfileDelete,
	ProfileUpdate,
	ProfileGetNextProfiles,
	ProfileQuery
	;

	public JdbcOperation createOperation() {
		try {
			String classPath = "dataq.devops.dao";
			// The constant name must equal a class's simple name in dataq.devops.dao; CDTaskAdd,
			// for example, loads dataq.devops.dao.CDTaskAdd.
			Class<?> clz = Class.forName(new StringBuilder().append(classPath).append(".").append(name()).toString());
			JdbcOperation op = (JdbcOperation) clz.newInstance();
			op.setOperationName(name());
			op.setDBAccess(new DBAccess("dataq-mysql"));
			return op;
		} catch (Exception e) {
			// Any reflection or cast failure is rethrown unchecked, with the cause kept.
			throw new RuntimeException(e);
		}
	}

}
