/*
 * Counts the rows a SQL query returns by wrapping it as a derived table under select count(1).
 */
package com.lc.ibps.base.db.mybatis.support;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.IDialect;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 分页查询辅助类。
 */
public class SQLHelp {

	/**
	 * @return 查询语句的总行数
	 */
	public static int getCount(String sql, Dialect dialect, JdbcTemplate jdbcTemplate) {
		// The alias tmp_count names the derived table; for input "select * from t" the query runs
		// as "select count(1) from (...) tmp_count" after IDialect.replacePageSqlKey has processed
		// the text.
		String countSql = StringUtil.build("select count(1) from (", IDialect.replacePageSqlKey(sql), ") tmp_count");
		Integer count = jdbcTemplate.queryForObject(countSql, Integer.class);
		// A null result is reported as 0.
		return count == null ? 0 : count;
	}
}
