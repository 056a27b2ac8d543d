/*
 * Command-line check that tries to connect each data source known to the JDBC connection manager;
 * a failing source prints its stack trace and the loop moves on to the next one.
 */
package dataq.engine;

import dataq.core.jdbc.JdbcConnectionManager;
import dataq.core.jdbc.JdbcDatasource;
import dataq.util.TProperty;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

// 用来测试连接数据源是否成功
public class JdbcPing extends TProperty {
	private final static Logger logger=LogManager.getLogger(JdbcPing.class);
	private JdbcPing(){
	}

	public static void main(String[] args) {	
		JdbcConnectionManager mgr=JdbcConnectionManager.getInstance();
		for(JdbcDatasource ds:mgr.getDatasources()) {
			try {
				ds.testConnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
