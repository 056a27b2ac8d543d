package dataq.core.jdbc;

import dataq.core.data.schema.Field;

/**
 * DataFrame字段类型到数据库字段类型的映射，多个数据库可以都要实现此映射
 *
 */
public class MysqlDataTypeMapper implements IDataTypeMapper {

	/**
	 * Returns a "name type" column fragment, for example an INT field "age" becomes "age integer".
	 * LONG maps to bigint; DOUBLE maps to real, the same as FLOAT.
	 */
	public String toDBType(Field field) {
		StringBuffer dbtype = new StringBuffer();
		String name=field.getName();
		switch (field.getDataType()) {
		case INT:
			dbtype.append(name).append(" ").append("integer");
			break;
		case LONG:
			dbtype.append(name).append(" ").append("bigint");
			break;
		case FLOAT:
			dbtype.append(name).append(" ").append("real");
			break;
		case DOUBLE:
			dbtype.append(name).append(" ").append("real");
			break;
		case STRING:
			dbtype.append(name).append(" ").append("text");
			break;
		case BLOB:
			dbtype.append(name).append(" ").append("mediumblob");
			break;
		default:
			// Any other data type produces an empty string instead of a column definition.
			break;
		}

		return dbtype.toString();
	}

}
