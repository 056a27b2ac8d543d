package dataq.devops.dao;

import dataq.core.operation.JdbcQueryOperation;
import dataq.core.operation.OperationResult;

/**
 * Hands out ids in blocks of nBatch from the tb_sequence row named by idName; the query result is
 * read as an integer.
 */
public class IDQuery extends JdbcQueryOperation{

	public IDQuery(){
		setQueryFor(QueryFor.ForInteger);
	}
	
	public String createSQLSelect() {
		String idname = getContext().getString("idName");
		int nbatch = (Integer)getContext().getParam("nBatch");
		
		String sql = new StringBuilder()
					.append("select d_next_id ")
					.append(" from tb_sequence where d_name=\"").append(idname).append("\"").toString();
		
		// The counter is advanced before the select runs, in the same transaction, so the select
		// reads the value after this increment; the row stays locked until doExecute commits.
		try{
			getDBAccess().execute(
					new StringBuilder()
					.append("update tb_sequence set d_next_id = d_next_id + ").append(nbatch)
					.append(" where d_name=?")
					.toString()
					,
					new Object[] {idname});
		}
		catch(Exception e){
			throw new RuntimeException(e);
		}
		return sql;
	}

	@Override
	public OperationResult doExecute() throws Exception {
		OperationResult result = super.doExecute();
		getDBAccess().commit();
		return result;
	}
	
}
