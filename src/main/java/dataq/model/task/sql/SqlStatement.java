/*
 * Holds a SQL text string for subclasses; toString shows it, and nothing here checks or parses it.
 */
package dataq.model.task.sql;

public abstract class SqlStatement {

	String sqlStatement;

	public String getStatement() {
		return sqlStatement;
	}

	public void setStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	@Override
	public String toString() {
		return "SqlStatement [sqlStatement=" + sqlStatement + "]";
	}

}
