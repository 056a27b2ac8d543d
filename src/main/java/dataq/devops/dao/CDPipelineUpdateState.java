package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.devops.cd.CDPipeline;
import dataq.util.DateTime;

public class CDPipelineUpdateState extends JdbcUpdateOperation{
	public CDPipelineUpdateState(){
		
	}
	@Override
	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback(){

			@Override
			public void execute(DBAccess db) throws Exception {
				// The pipeline is read from the context under the key "pipeline"; its category is
				// the profile name. The first state written inserts the runtime row.
				CDPipeline pl = (CDPipeline)CDPipelineUpdateState.this.getContext().getParam("pipeline");
				
				// The row is keyed by execute id, profile name (the category's full name) and
				// pipeline name.
				String sql="update tb_runtime_pipeline set d_state=?,d_end_time=?  where d_execute_id=? and d_profile_name=? and d_pipeline_name=?";
				String now=DateTime.formatNow();
				// Update first; zero rows means this execution has no row for the pipeline yet, so
				// the same time becomes the start time.
				int n=db.execute(sql, new Object[] {pl.getState(), now, Integer.valueOf(pl.getExecuteId()), pl.getCategoryString(), pl.getName()});
				if(n==0){
					sql="insert into tb_runtime_pipeline (d_execute_id,d_profile_name,d_pipeline_name,d_state,d_start_time) values(?,?,?,?,?)";
					db.execute(sql, new Object[] {Integer.valueOf(pl.getExecuteId()), pl.getCategoryString(), pl.getName(), pl.getState(), now});
				}
				// One commit covers the update and any insert.
				db.commit();
			}
			
		};
	}
	
}
