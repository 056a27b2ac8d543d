/*
 * Holds idle JDBC connections for one datasource's settings in an unbounded queue. getConnection
 * takes an idle connection or opens a new one through DriverManager, putConnection queues it
 * again, and close shuts the idle ones. poolSize counts every connection created, while the queue
 * size counts only the idle ones.
 */
package dataq.core.jdbc;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicInteger;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 一个连接池
 *
 */
public class JdbcConnectionPool {
	JdbcDatasource ds;
	int maxConnections = 1;// 最大为了显示方便
	int gets = 0;// 已经get了多少connection,未回收
	int puts = 0;// 已经回收（put）了多少connection，可用
	/**
	 * Incremented on each new connection and not decremented anywhere here.
	 */
	AtomicInteger poolSize = new AtomicInteger(0);// 已经建立了多少connection，已经回收的+未回收
	/**
	 * Only idle connections live here, and borrowed ones are not tracked.
	 */
	BlockingQueue<Connection> pool;
	private static Logger logger = LogManager.getLogger(JdbcConnectionPool.class);
	

	public JdbcConnectionPool(JdbcDatasource ds) {
		this.ds = ds;
		pool = new LinkedBlockingQueue<Connection>();
	}

	private String getPoolInfo() {
		return "md5=" + ds.getPoolMD5() + ",name=" + ds.getName() + ",poolsize=" + poolSize + ",left=" + pool.size();
	}

	/**
	 * A new connection is created only when no idle one is left, so a concurrent caller that finds
	 * the pool emptied gets a connection of its own.
	 */
	public Connection getConnection() throws Exception {

		// poll returns null at once on an empty queue, so callers never wait and the number of
		// connections is not capped.
		Connection con = pool.poll();
		if (con == null) {
			con = createConnection();
			poolSize.incrementAndGet();
			logger.info("创建连接成功[" + getPoolInfo() + "]");
		}
		logger.trace("连接成功[" + getPoolInfo() + "]");
		return con;
	}

	public void putConnection(Connection theCon) {

		// 已在池中的连接不重复放入
		for (Connection con : pool) {
			if (con == theCon) {
				return;
			}
		}
		
	logger.trace("回收连接成功[" + getPoolInfo() + "]");
		pool.add(theCon);
	}

	public void close() {

		// Iterates without removing, so closed connections remain in the queue.
		for (Connection con : pool) {
			try {
				con.close();
				logger.info("关闭连接成功[" + getPoolInfo() + "]");
			} catch (Exception e) {
				logger.error("关闭连接失败[" + getPoolInfo() + "]");
			}
		}
	}

	private Connection createConnection() throws Exception {
		// The driver class is loaded and registered again each time a connection is created.
		Driver myDriver = (Driver) Class.forName(ds.getDriver()).newInstance();
		DriverManager.registerDriver(myDriver);
		Connection connection = DriverManager.getConnection(ds.getUrl(), ds.user, ds.password);
		// When the driver supports transactions, autocommit is switched off, so callers have to
		// commit their work themselves.
		if (connection.getTransactionIsolation() != Connection.TRANSACTION_NONE) {
			connection.setAutoCommit(false);
		}
		return connection;
	}
}
