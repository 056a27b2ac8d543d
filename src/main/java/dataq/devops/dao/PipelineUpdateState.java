package dataq.devops.dao;

import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.core.operation.JdbcUpdateOperation;
import dataq.devops.Pipeline;

public class PipelineUpdateState extends JdbcUpdateOperation{
	public PipelineUpdateState(){
		
	}
	@Override
	public IDBAccessCallback createCallBack() {
		return new IDBAccessCallback(){

			@Override
			public void execute(DBAccess db) throws Exception {
				// The pipeline is read from the context under the key "pipeline"; the update only
				// commits the connection.
				Pipeline pl = (Pipeline)PipelineUpdateState.this.getContext().getParam("pipeline");
				
				String sql="update tb_runtime_pipeline set d_state=?,d_end_time=?  where d_execute_id=? and d_profile_name=? and d_pipeline_name=?";
				
				db.commit();
			}
			
		};
	}
	
}
