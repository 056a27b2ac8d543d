/*
 * Callbacks for connection success or failure, and for SQL success, with elapsed time and row
 * count, or failure.
 */
package dataq.core.jdbc;

public interface  IDBAccessListener{
		   public void connectOK(DBAccess db);
		   
			public void connectFail(DBAccess db, Exception e);
		
		   public void executeOK(DBAccess db,String sql,int elapsed,int nrows);
			
			public void executeFail(DBAccess db, String sql,Exception e);
}
