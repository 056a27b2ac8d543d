/*
 * Keeps one process-wide registry that maps datasource names to their JdbcDatasource settings and
 * maps pool keys to JdbcConnectionPool instances, so that several names with the same driver, URL
 * and user share one pool. getInstance builds the singleton on its first call, registers every
 * jdbcdatasource element from jdbc.xml under the dataq home, and adds a shutdown hook that closes
 * pooled connections. Callers borrow with getConnection and hand back with releaseConnection using
 * the same name, and a null name stands for "default".
 */
package dataq.core.jdbc;

import dataq.Dataq;
import dataq.core.xml.XmlObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 管理jdbc数据源及其连接池
 *
 */
public class JdbcConnectionManager {
	private static final String DEFAULT_JDBC = "default";// 默认的jdbc宏
	private static JdbcConnectionManager instance;
	/**
	 * Computed once at class initialisation from the dataq home directory.
	 */
	public static final String XML_JDBC_CONFIG = Dataq.getDataqHome() + "/etc/jdbc.xml";// 冲etc目录下读取配置信息

	/**
	 * Keyed by JdbcDatasource.getPoolMD5, a hash of driver, URL and user, not by datasource name.
	 */
	Map<String, JdbcConnectionPool> poolMap = new ConcurrentHashMap<>();//jdbc连接池
	/**
	 * Keyed by datasource name, and several names may point to the same pool key.
	 */
	Map<String, JdbcDatasource> dsMap = new ConcurrentHashMap<>();//配置文件的datasource
	private static Logger logger = LogManager.getLogger(JdbcConnectionManager.class);
	

	private JdbcConnectionManager() {

	}

	public Connection getConnection(String jdbc) throws Exception {
		if (jdbc == null) {
			jdbc = DEFAULT_JDBC;
		}
		JdbcDatasource ds = dsMap.get(jdbc);
		// Resolves the name to its settings and then the settings to their pool, so the name must
		// already be registered.
		return poolMap.get(ds.getPoolMD5()).getConnection();
	}

	/**
	 * 通过jdbc名字获取jdbc数据源，不存在时返回null
	 *
	 * @param dsName
	 * @return JdbcDatasource
	 */
	public JdbcDatasource getDatasource(String dsName) {
		return dsMap.get(dsName);
	}
	public List<JdbcDatasource> getDatasources() {
		return new ArrayList(dsMap.values());
	}

	// 没有就关闭
	// 有就回收
	public void releaseConnection(String jdbc, Connection con) {
		if (jdbc == null) {
			jdbc = DEFAULT_JDBC;
		}
		JdbcDatasource ds = dsMap.get(jdbc);
		// An unknown name has no pool to return the connection to, so it is closed outright.
		if (ds == null) {
			try {
				con.close();
				logger.info("关闭连接成功[" + jdbc + "]");
			} catch (Exception e) {
				logger.error("关闭连接失败[" + jdbc + "]");
			}
			return;
		}
		JdbcConnectionPool pool = poolMap.get(ds.getPoolMD5());
		// The connection goes back to the pool shared by every name with the same driver, URL and
		// user.
		pool.putConnection(con);
	}

	public void releaseAll() {
		for (JdbcConnectionPool pool:poolMap.values()) {
			// JdbcConnectionPool.close closes only the idle connections in its queue, so
			// connections still on loan stay open.
			pool.close();
		}
	}

	public void loadDataSources(String configFile){
		XmlObject xmlConfig = XmlObject.fromFile(configFile);
		// Each element is registered in document order, so a later entry with an existing name
		// replaces the earlier settings.
		for (XmlObject jdbcXml : xmlConfig.children("jdbcdatasource")) {
			JdbcDatasource jdbcDS=JdbcDatasource.fromXml(jdbcXml);
			addDatasource(jdbcDS);
		}
	}

	/**
	 * Returns as soon as the name was already present and a pool exists for its settings. The map
	 * entry is still replaced, so a name given new settings gets a pool for them.
	 */
	public void addDatasource(JdbcDatasource ds){
		if(dsMap.put(ds.getName(), ds)!=null && poolMap.containsKey(ds.getPoolMD5())) {//已经添加
			return;
		}
		// Reached for a new name, or for a known name whose settings map to a key that has no pool
		// yet.
		JdbcConnectionPool pool = poolMap.get(ds.getPoolMD5());
		dsMap.put(ds.getName(), ds);
		if (pool == null) {
			pool = new JdbcConnectionPool(ds);
			// putIfAbsent leaves in place any pool stored under this key since the get above.
			poolMap.putIfAbsent(ds.getPoolMD5(), pool);
			logger.debug("注册数据源成功 [" + ds.toString() + "]");
		} else {
			logger.debug("数据源已经注册 [" + ds.toString() + "]");
		}
	}

	/**
	 * Synchronized so that the configuration is loaded and the hook is registered only once.
	 */
	public static synchronized JdbcConnectionManager getInstance() {
		if (instance == null) {
			instance = new JdbcConnectionManager();
			instance.loadDataSources(XML_JDBC_CONFIG);
			// At JVM exit the hook calls releaseAll on this same instance.
			Runtime.getRuntime().addShutdownHook(instance.getReleaseHook());
		}
		return instance;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (JdbcDatasource ds : dsMap.values()) {
			sb.append("\nname=" + ds.getName() + ",url=" + ds.getUrl());
		}
		return sb.toString();
	}

	public Thread getReleaseHook() {
		return new ReleaseConnection();
	}

	static class ReleaseConnection extends Thread {
		public void run() {
			JdbcConnectionManager.getInstance().releaseAll();
		}
	}
}
