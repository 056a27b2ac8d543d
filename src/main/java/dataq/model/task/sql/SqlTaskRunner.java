/*
 * Runs a task's SQL query and saves the rows as delimited text in the task's store. Records stream
 * through a GroupDataConsumer into an inner consumer, which cleans each record, joins it into a
 * line and writes it to an in-memory StringWriter. When the query ends, the text and the query's
 * schema go to the store. A failure is logged and saved to the store as an exception message
 * containing the SQL, instead of being returned as data.
 */
package dataq.model.task.sql;

import dataq.core.data.DataConsumer;
import dataq.core.data.GroupDataConsumer;
import dataq.core.data.schema.DataType;
import dataq.core.data.schema.Field;
import dataq.core.data.schema.Record;
import dataq.core.data.schema.Schema;
import dataq.core.jdbc.DBAccess;
import dataq.core.jdbc.IDBAccessCallback;
import dataq.util.DelimiterBuffer;
import dataq.util.OSUtil;

import java.io.StringWriter;
import java.io.Writer;

import org.apache.logging.log4j.LogManager;
import org.apache.logging.log4j.Logger;

public class SqlTaskRunner {

	/**
	 * A non-static inner class, so it reads the delimiter from the runner's task; it writes one
	 * line per record.
	 */
	private class TmpRecordConsumer extends DataConsumer<Record> {

		private Writer writer;
		private String[] cleanFields;

		private TmpRecordConsumer(Writer writer, String[] cleanFields) {
			this.writer = writer;
			this.cleanFields = cleanFields;
		}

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
		 * Same rules as SqlTask: null becomes "-". In listed STRING fields, quotes, tab,
		 * backslash, CR, LF and the delimiter's first character become spaces.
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

		@Override
		public void process(Record e) {
			Schema schema = e.getSchema();
			DelimiterBuffer dbuf = new DelimiterBuffer(sqlTask.getDelimiter());
			int nflds = schema.fields().length;
			for (int i = 0; i < nflds; i++) {
				dbuf.add(this.doClean(schema.getField(i), e.getString(i),
						sqlTask.getDelimiter().charAt(0)));
			}
			try {
				writer.write(dbuf.toString() + OSUtil.NEWLINE);
			} catch (Exception ex) {
			}
		}

		@Override
		public void afterProcess() {
			try {
				// Closing a StringWriter has no effect, so its buffer can still be read
				// afterwards.
				writer.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	static Logger logger = LogManager.getLogger(SqlTaskRunner.class);

	private SqlTask sqlTask;

	public SqlTaskRunner(SqlTask task) {
		this.sqlTask = task;
	}

	public void execute() throws Exception {
		// The task's datasource hands its timeout to the access interface.
		DBAccess db = this.sqlTask.createJdbcSource().createDBAccess();
		db.execute(new TmpDBAccessCallBack());
	}

	class TmpDBAccessCallBack implements IDBAccessCallback {

		public void execute(DBAccess db) throws Exception {
			try {
				String sql = sqlTask.getSqlStatement();
				String afterSql = sql;
				GroupDataConsumer<Record> groupConsumer = new GroupDataConsumer<Record>();
				StringWriter dataWriter = new StringWriter();
				groupConsumer.addConsumer(new TmpRecordConsumer(dataWriter,
						sqlTask.getCleanFields()));
				Schema schema = db.queryAndConsume(afterSql, new Object[] {},
						groupConsumer);
				schema.setDelimiter(sqlTask.getDelimiter());
				// The connection is closed before saving, so the store call runs without holding
				// it.
				db.close();
				sqlTask.getStore().saveString(dataWriter.getBuffer().toString(),
						schema);
			} catch (Exception e) {
				logger.error(sqlTask, e);
				// Closed here too, because the close at the end of the try is skipped when the
				// query or a consumer throws.
				db.close();
				sqlTask.getStore().saveException(
						"SQL=" + sqlTask.getSqlStatement() + "," + e.getMessage());
			}
		}

	}
}
