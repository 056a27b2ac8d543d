/*
 * A SQL statement that also carries its own Schema, created empty.
 */
package dataq.model.task.sql;

import dataq.core.data.schema.Schema;

public class SqlSelect extends SqlStatement {

	private Schema schema = new Schema();

	public Schema getSchema() {
		return schema;
	}

}
