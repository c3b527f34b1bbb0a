/*
 * Setters that hand a database-specific component its JdbcTemplate, common DAO and dialect.
 */
package com.lc.ibps.base.framework.table;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型实现的组件。
 */
public interface IDbType {

	void setJdbcTemplate(JdbcTemplate jdbcTemplate);

	void setCommonDao(ICommonDao<?> commonDao);

	void setDialect(IDialect dialect);

	void removeNeedLocal();
}
