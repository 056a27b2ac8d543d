package dataq.core.jdbc;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

/**
 * default listener of database  access event,aiming at monit database opeartion 
 * record slow query log via  log4j log 
 * 
 * 
 */
public class DBAccessListener implements IDBAccessListener {

	private static Logger logger = LogManager
			.getLogger(DBAccessListener.class);

	/**
	 * Threshold in the same unit as elapsed; calls at or above it are logged at info level.
	 */
	int slow_seconds = 10;

	@Override
	public void connectFail(DBAccess db, Exception e) {
		// 链接失败是错误级别的日志
		logger.error("db connect error[" + db + "]", e);
	}

	@Override
	public void connectOK(DBAccess db) {
		// 链接成功 是debug级别的日志
		logger.debug("connect ok:[" + db + "]");
	}

	@Override
	public void executeFail(DBAccess db, String sql, Exception e) {
		// 执行失败是错误级别的日志
		logger.error("execute fail:" + sql, e);
	}

	@Override
	public void executeOK(DBAccess db, String sql, int elapsed, int nrows) {
		// 如果耗时大于10秒，记录为慢查询日志 否则 记录为debug日志
		if (elapsed >= slow_seconds) {
			logger.info("sql execute ok: " + sql + ",tm=" + elapsed
					+ ",nrows=" + nrows);
		} else {
			logger.debug("sql execute ok:" + sql + ",tm=" + elapsed + ",nrows="
					+ nrows);
		}
	}

}
