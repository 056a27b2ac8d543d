package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.devops.Stage;

public class StageUpdateState extends JdbcUpdateOperation{

	@Override
	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback(){
			@Override
			public void execute(DBAccess db) throws Exception {
				// The stage is read from the context under the key "stage"; this callback issues
				// no statement and no commit.
				Stage stage=(Stage)StageUpdateState.this.getContext().getParam("stage");
				String sql="update tb_runtime_stage set d_state=?,d_end_time=?  where d_execute_id=? and d_pipeline_name=? and d_stage_name=?";
			}
		};
	}
	
}
