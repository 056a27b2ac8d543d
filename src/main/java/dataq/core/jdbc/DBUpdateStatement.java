/*
 * Runs one data-changing statement on a given connection and returns the driver's update count,
 * using a PreparedStatement when parameters exist.
 */
package dataq.core.jdbc;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Statement;

public class DBUpdateStatement extends DBStatement {
	public DBUpdateStatement(Connection connection, String sql, Object[] sqlParams) {
		this.setConnection(connection);
		this.setSql(sql);
		this.setSqlParams(sqlParams);
	}
	
	public int executeUpdate() throws Exception {
		// hasParams treats null and empty arrays alike, so both take the plain Statement path
		// below.
		if (this.hasParams())
			return this.executeUpdateParam();
		Statement statement = null;
		try {
			statement = getConnection().createStatement();
			int r = statement.executeUpdate(getSql());
			statement.close();
			return r;
		} catch (Exception e) {
			// On failure the statement is still closed before the same exception is rethrown.
			if (statement != null)
				statement.close();
			throw e;
		}
	}

	private int executeUpdateParam() throws Exception {
		PreparedStatement preparedStatement = null;
		try {
			preparedStatement = getConnection().prepareStatement(getSql());
			preparedStatement.clearParameters();
			Object[] sqlParams = getSqlParams();
			// Binds 1-based, so params[0] goes to the first ? marker.
			for (int i = 0; i < sqlParams.length; i++)
				preparedStatement.setObject(i + 1, sqlParams[i]);

			int r = preparedStatement.executeUpdate();
			preparedStatement.close();
			return r;
		} catch (Exception e) {
			if (preparedStatement != null)
				preparedStatement.close();
			throw e;
		}
	}
}
