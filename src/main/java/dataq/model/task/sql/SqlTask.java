/*
 * Runs one SQL query against a JDBC datasource described by the task's own fields.
 * prepareForSchedule registers that datasource with the connection manager, and doExecute hands
 * off to SqlTaskRunner, which stores the rows as delimited text. The datasource name falls back to
 * the task name. Chosen string columns can have quotes, control characters and the delimiter
 * replaced before output.
 */
package dataq.model.task.sql;

import dataq.core.ValueObject;
import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Recordset;
import dataq.core.data.schema.Schema;
import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.JdbcConnectionManager;
import dataq.core.jdbc.JdbcDatasource;
import dataq.model.task.Task;
import dataq.model.task.builder.TaskBuilder;
import dataq.util.DelimiterBuffer;
import dataq.util.OSUtil;

public class SqlTask extends Task {

	private String sqlStatement;

	private String[] cleanFields;

	private String password;

	private String driver;

	private String url;

	private String user;

	private int timeout;

	private String dbaccessName;

	/**
	 * Separator placed between output columns; cleaning checks only its first character.
	 */
	private String delimiter = "|";

	public String getDelimiter() {
		return delimiter;
	}

	public void setDelimiter(String delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * 获取Datasource名
	 */
	public String getDbaccessName() {
		if (dbaccessName == null) {
			return getName();
		} else {
			return dbaccessName;
		}
	}

	public void setDbaccessName(String dbaccessName) {
		this.dbaccessName = dbaccessName;
	}

	public int getTimeout() {
		return timeout;
	}

	public void setTimeout(int timeout) {
		this.timeout = timeout;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getSqlStatement() {
		return sqlStatement;
	}

	public void setSqlStatement(String sqlStatement) {
		this.sqlStatement = sqlStatement;
	}

	/**
	 * Built afresh on each call, named by getDbaccessName, so tasks sharing a name yield
	 * datasources with the same name.
	 */
	public JdbcDatasource createJdbcSource() {
		JdbcDatasource ds = new JdbcDatasource(getDbaccessName());
		ds.setDriver(this.driver);
		ds.setUser(this.getUser());
		ds.setPassword(this.getPassword());
		ds.setUrl(this.url);
		ds.setTimeout(this.timeout);
		return ds;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}

	public String getDriver() {
		return driver;
	}

	public void setDriver(String driver) {
		this.driver = driver;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String toString(Recordset rset) {
		// With no clean fields, the recordset's own text form is returned, and null values are not
		// turned into "-".
		if (getCleanFields() == null || getCleanFields().length == 0) {
			return rset.toString();
		}
		Schema schema = rset.getSchema();
		StringBuffer rbuf = new StringBuffer();
		for (Record rec : rset.getRecords()) {
			DelimiterBuffer dbuf = new DelimiterBuffer(getDelimiter());
			int nflds = schema.fields().length;
			for (int i = 0; i < nflds; i++) {
				// Every column goes through doClean on its getString text, so each record becomes
				// one delimiter-joined line ending in the platform newline.
				dbuf.add(this.doClean(schema.getField(i), rec.getString(i),
						getDelimiter().charAt(0)));
			}
			rbuf.append(dbuf.toString() + OSUtil.NEWLINE);
		}
		return rbuf.toString();
	}

	/**
	 * True only for a STRING field whose name matches a listed name, ignoring case; a null list
	 * matches nothing.
	 */
	private boolean needClean(Field fld) {
		if (this.cleanFields == null
				|| fld.getDataType() != DataType.STRING) {
			return Boolean.FALSE;
		}
		for (String fldName : cleanFields) {
			if (fldName.equalsIgnoreCase(fld.getName()))
				return Boolean.TRUE;
		}
		return Boolean.FALSE;
	}

	/**
	 * A null value becomes "-" whether or not the field is cleaned. In a cleaned field, each
	 * quote, apostrophe, tab, backslash, CR, LF or delimiter character turns into one space. With
	 * "|", a|b"c becomes "a b c", keeping its length.
	 */
	private String doClean(Field fld, String fieldValue, char delimiterChar) {
		if (fieldValue == null) {
			return "-";
		}
		if (!needClean(fld)) {
			return fieldValue;
		}
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < fieldValue.length(); i++) {
			char c = fieldValue.charAt(i);
			if (c == '"' || c == '\'' || c == '\t' || c == '\\' || c == '\n'
					|| c == '\r' || c == delimiterChar) {
				sb.append(' ');
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}

	public String[] getCleanFields() {
		return cleanFields;
	}

	public void setCleanFields(String[] cleanFields) {
		this.cleanFields = cleanFields;
	}

	@Override
	public ValueObject toValueObject() {
		ValueObject vo = new ValueObject();
		return vo;
	}

	@Override
	public boolean prepareForSchedule() {
		// Registered under getDbaccessName, the same name doExecute1 passes to DBAccess.
		JdbcDatasource source = this.createJdbcSource();
		JdbcConnectionManager.getInstance().addDatasource(source);
		return Boolean.TRUE;
	}

	public static SqlTask fromValueObject(ValueObject vo) {
		SqlTask task = new SqlTask();
		TaskBuilder.setTaskAttributes(task, vo);
		return task;
	}

	@Override
	public Object doExecute1() throws Exception {
		DBAccess db = new DBAccess(getDbaccessName());
		try {
			// The DBAccess is released in finally, whether the query returns or throws.
			Recordset rset = db.queryForRecordset(getSqlStatement());
			rset.getSchema().setDelimiter(this.getDelimiter());
			return rset;
		} catch (Exception e) {
			throw e;
		} finally {
			DBAccess.release(db);
		}
	}

	@Override
	public void doExecute() throws Exception {
		SqlTaskRunner runner = new SqlTaskRunner(this);
		runner.execute();
	}

}
