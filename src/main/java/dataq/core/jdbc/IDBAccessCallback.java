package dataq.core.jdbc;

/**
 * call back function of db access
 * 
 */
public interface IDBAccessCallback {
	/**
	  *  use a specified dbaccess to execute something
	 * @param db
	 */
   public void execute(DBAccess db) throws Exception;
}
