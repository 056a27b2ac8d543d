package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.devops.Stage;
import dataq.devops.cd.CDPipeline;
import dataq.util.DateTime;

public class CDStageUpdateState extends JdbcUpdateOperation{

	@Override
	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback(){
			@Override
			public void execute(DBAccess db) throws Exception {
				// The stage, its pipeline and the state are read from the context under the keys
				// "stage", "pipeline" and "state". The first state written inserts the runtime row.
				Stage stage=(Stage)CDStageUpdateState.this.getContext().getParam("stage");
				CDPipeline pl=(CDPipeline)CDStageUpdateState.this.getContext().getParam("pipeline");
				String state=CDStageUpdateState.this.getContext().getString("state");
				// Rows are keyed by execute id, pipeline name and stage name; the profile is not
				// part of the key.
				String sql="update tb_runtime_stage set d_state=?,d_end_time=?  where d_execute_id=? and d_pipeline_name=? and d_stage_name=?";
				String now=DateTime.formatNow();
				// The same time is the end time on update and the start time on insert.
				int n=db.execute(sql, new Object[] {state, now, Integer.valueOf(pl.getExecuteId()), pl.getName(), stage.getName()});
				if(n==0){
					sql="insert into tb_runtime_stage (d_execute_id,d_pipeline_name,d_stage_name,d_state,d_start_time) values(?,?,?,?,?)";
					db.execute(sql, new Object[] {Integer.valueOf(pl.getExecuteId()), pl.getName(), stage.getName(), state, now});
				}
				// One commit covers the update and any insert.
				db.commit();
			}
		};
	}
	
}
