/*
 * Builds a SQLite column definition from the field name and a storage class: integer for INT and
 * LONG, real for FLOAT and DOUBLE, blob for BLOB and OBJECT, and text for all others.
 */
package dataq.core.jdbc;

import dataq.core.data.schema.Field;

public class SqliteDataTypeMapper implements IDataTypeMapper {

	@Override
	public String toDBType(Field field) {

		StringBuffer dbtype = new StringBuffer();
		String name = field.getName();
		
		switch(field.getDataType()) {
		case INT:
		case LONG:
			dbtype.append(name).append(" ").append("integer");
			break;
		case FLOAT:
		case DOUBLE:
			dbtype.append(name).append(" ").append("real");
			break;
		case BLOB:
		case OBJECT:
			dbtype.append(name).append(" ").append("blob");
			break;
		default:
			dbtype.append(name).append(" ").append("text");
		}

		return dbtype.toString();
	}
}
