/*
 * Gives a separate singleton registry of named datasources and shared connection pools, loaded
 * from the same jdbc.xml, with its own maps, so its pools are independent of those held by
 * JdbcConnectionManager. Names resolve to JdbcDatasource settings, and settings resolve through
 * getPoolMD5 to a pool that is created on first registration. Here addDatasource always replaces
 * the name entry and only creates a pool when none exists for the key, and toString lists the
 * pools rather than the names.
 */
package dataq.core.jdbc;

import dataq.Dataq;
import dataq.core.xml.XmlObject;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 管理jdbc数据源及其连接池
 *
 */
public class JdbcConnectionManagerBak {
	private static final String DEFAULT_JDBC = "default";// 默认的jdbc宏
	private static JdbcConnectionManagerBak instance;
	public static final String XML_JDBC_CONFIG = Dataq.getDataqHome() + "/etc/jdbc.xml";// 冲etc目录下读取配置信息

	/**
	 * Keyed by the hash of driver, URL and user.
	 */
	Map<String, JdbcConnectionPool> poolMap = new ConcurrentHashMap<>();//jdbc连接池
	/**
	 * Keyed by name, and two names with equal driver, URL and user resolve to one pool.
	 */
	Map<String, JdbcDatasource> dsMap = new ConcurrentHashMap<>();//配置文件的datasource
	private static Logger logger = LogManager.getLogger(JdbcConnectionManagerBak.class);
	

	private JdbcConnectionManagerBak() {

	}

	public Connection getConnection(String jdbc) throws Exception {
		if (jdbc == null) {
			jdbc = DEFAULT_JDBC;
		}
		JdbcDatasource ds = dsMap.get(jdbc);
		// The name has to be registered beforehand, because its settings are needed to find the
		// pool.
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
		// Without settings there is no pool for this name, so the connection is closed instead of
		// kept.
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
		// Returned to the shared pool, where any name with the same key can borrow it next.
		pool.putConnection(con);
	}

	public void releaseAll() {
		JdbcConnectionPool pool;
		for (Iterator<JdbcConnectionPool> iter = poolMap.values().iterator(); iter.hasNext();) {
			pool = iter.next();
			// Closes the idle connections held in each pool's queue.
			pool.close();
		}
	}

	public void loadDataSources(String configFile){
		XmlObject xmlConfig = XmlObject.fromFile(configFile);
		for (XmlObject jdbcXml : xmlConfig.children("jdbcdatasource")) {
			JdbcDatasource jdbcDS=JdbcDatasource.fromXml(jdbcXml);
			addDatasource(jdbcDS);
		}
	}

	public void addDatasource(JdbcDatasource ds){
		JdbcConnectionPool pool = poolMap.get(ds.getPoolMD5());
		// The name entry is overwritten on every call, while the pool is kept when one already
		// exists for the key.
		dsMap.put(ds.getName(), ds);
		if (pool == null) {
			pool = new JdbcConnectionPool(ds);
			// Keeps a pool already stored for the key instead of replacing it.
			poolMap.putIfAbsent(ds.getPoolMD5(), pool);
			logger.debug("注册数据源成功 [" + ds.toString() + "]");
		} else {
			logger.debug("数据源已经注册 [" + ds.toString() + "]");
		}
	}

	/**
	 * Synchronized so the first caller alone constructs the instance and loads the configuration.
	 */
	public static synchronized JdbcConnectionManagerBak getInstance() {
		if (instance == null) {
			instance = new JdbcConnectionManagerBak();
			instance.loadDataSources(XML_JDBC_CONFIG);
			Runtime.getRuntime().addShutdownHook(instance.getReleaseHook());
		}
		return instance;
	}

	public String toString() {
		StringBuffer sb = new StringBuffer();
		for (JdbcConnectionPool pool : poolMap.values()) {
			sb.append("\n" + pool.toString());
		}
		return sb.toString();
	}

	public Thread getReleaseHook() {
		return new ReleaseConnection();
	}

	static class ReleaseConnection extends Thread {
		public void run() {
			// The instance is set before the hook is added, so this returns the existing
			// singleton.
			JdbcConnectionManagerBak.getInstance().releaseAll();
		}
	}
}
