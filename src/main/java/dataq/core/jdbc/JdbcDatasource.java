/*
 * Holds the connection settings of one named datasource, read from an XML element or set through
 * setters. getPoolMD5 derives the key that the manager uses to share one pool among datasources
 * with equal driver, URL and user. isConnectOK opens a direct connection outside any pool, while
 * testConnect and createDBAccess first register this datasource with JdbcConnectionManager and
 * then query through a DBAccess bound to its name.
 */
package dataq.core.jdbc;

import dataq.core.xml.XmlObject;
import dataq.util.Debug;
import dataq.util.MD5Util;

import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverManager;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * 考虑回收的问题
 *
 */
public class JdbcDatasource {
	private static Logger logger =LogManager.getLogger(JdbcDatasource.class);
	String name; // 数据源名字，便于记忆和节约输入
	String driver;
	String user;
	String password;
	String url;
	int nconection = 0; // 连接个数
	/**
	 * 超时时间，用于创建的数据库访问接口
	 */
	private int timeout;
	/**
	 * 检查连接是否可用的SQL
	 * oracle数据库:select 1 from dual
	 * mysql和sql server数据库:select 1
	 */
	private String testSQL;
	public String getTestSQL() {
		return testSQL;
	}

	public void setTestSQL(String testSQL) {
		this.testSQL = testSQL;
	}


	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public JdbcDatasource() {
	}

	public static JdbcDatasource fromXml(XmlObject xmlJdbc) {
		JdbcDatasource jdbcDS = new JdbcDatasource();
		jdbcDS.setUrl(xmlJdbc.getString("url"));
		// url is set first so it can serve as the default when the name attribute is absent.
		jdbcDS.setName(xmlJdbc.getString("name",jdbcDS.getUrl()));
		jdbcDS.setDriver(xmlJdbc.getString("driver"));
		jdbcDS.setUser(xmlJdbc.getString("user"));
		jdbcDS.setPassword(xmlJdbc.getString("password"));
		// A missing timeout becomes 0.
		jdbcDS.setTimeout(xmlJdbc.getInt("timeout",0));
		jdbcDS.setTestSQL(xmlJdbc.getString("testsql"));
		return jdbcDS;
	}

	public JdbcDatasource(String dsname) {
		name = dsname;
	}

	public String getName() {
		// An unnamed datasource is therefore registered and looked up under its URL.
		if (name == null) {
			return getUrl();
		}
		return name;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPoolMD5() {
		// The three values are joined without a separator and hashed, so name and password do not
		// affect the key, for example driver "d", URL "u" and user "x" hash the string "dux".
		return MD5Util.md5(getDriver()+getUrl()+getUser());
	}

	public String getPoolDesc() {
		return "md5="+getPoolMD5()+",url=" + getUrl() + ",user=" + getUser();
	}

	public String toString() {
		return "name=" + getName() + ",url=" + getUrl();
	}

	/**
	 * 尝试创建数据库连接
	 *
	 * @return
	 */
	public boolean isConnectOK() {
		Connection con = null;
		try {
			// Connects through a fresh driver instance, bypassing the pool, and the finally block
			// closes the connection again.
			Driver myDriver = (Driver) Class.forName(getDriver()).newInstance();
			DriverManager.registerDriver(myDriver);
			con = DriverManager.getConnection(getUrl(), user, password);
			logger.info("创建JDBC连接" + getUrl() + "成功");
			return Boolean.TRUE;
		} catch (Exception e) {
			logger.info("创建JDBC连接" + getUrl() + "失败!", e);
			return Boolean.FALSE;
		} finally {
			try {
				con.close();
			} catch (Exception e2) {
			}
		}
	}

	/**
	 * 用testsql测试数据源
	 * @throws RuntimeException 未设置testsql时
	 * @throws Exception
	 */
	public void testConnect() throws Exception {
		// A test query is required, since the check runs testSQL instead of just opening a
		// connection.
		if(testSQL==null) {
			throw new RuntimeException("未设置testsql属性["+this+"]");
		}
		DBAccess access = createDBAccess();//内部注册进去了
		Debug.println("result ["+testSQL+"]:"+access.queryForRecordset(testSQL));
	}

	/**
	 * 注册数据源，创建访问接口
	 * @return
	 * @throws Exception
	 */
	public DBAccess createDBAccess() throws Exception {
		// If the name is already registered and a pool exists for its key, this returns without
		// changing the pool.
		JdbcConnectionManager.getInstance().addDatasource(this);//内部会注册进去
		DBAccess access = new DBAccess(this.getName());
		// The timeout read from the configuration is passed on to the access object.
		access.setTimeOut(this.getTimeout());//设置超时时间
		return access;
	}
}
