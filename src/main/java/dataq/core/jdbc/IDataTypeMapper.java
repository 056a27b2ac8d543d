/*
 * Maps a schema Field to a database column type name.
 */
package dataq.core.jdbc;

import dataq.core.data.schema.Field;

/**
 * 数据类型映射，从Field to 数据库类型
 * 
 */
public interface IDataTypeMapper {
	public String toDBType(Field f);
}
