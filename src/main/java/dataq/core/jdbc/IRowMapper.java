package dataq.core.jdbc;

import java.sql.ResultSet;

/**
 * 结果集映射接口
 *
 */
public interface IRowMapper {
	/**
	 * 程序通过次接口实现一行
	 * @param rs
	 * @return
	 * @throws Exception
	 */
	public <T> T mapRow(ResultSet rs) throws Exception;
}
