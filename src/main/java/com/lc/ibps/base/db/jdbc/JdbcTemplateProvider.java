/*
 * Hands out a JdbcTemplate for a data source alias, reusing the shared routing template when the
 * alias resolves to the current pool.
 */
package com.lc.ibps.base.db.jdbc;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据源别名提供 JdbcTemplate。
 */
public class JdbcTemplateProvider {

	private final JdbcTemplate jdbcTemplate;

	public JdbcTemplateProvider(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	/**
	 * @return 别名对应数据源的 JdbcTemplate，别名为空或为当前数据源时使用动态数据源（及其上的事务）
	 */
	public JdbcTemplate getJdbcTemplate(String alias) {
		// The shared template must be built on DynamicDataSource, or this cast fails.
		DynamicDataSource dynamicDataSource = (DynamicDataSource) jdbcTemplate.getDataSource();
		// Compares pool instances. With no thread alias the current pool is the default one, so
		// DEFAULT_ALIAS returns the shared template.
		if (StringUtil.isBlank(alias) || dynamicDataSource.getDataSource(alias) == dynamicDataSource.getDataSource(DbContextHolder.getDataSource())) {
			return jdbcTemplate;
		}
		// Builds a new template on each call, bound straight to the target pool so routing is
		// bypassed.
		return new JdbcTemplate(dynamicDataSource.getDataSource(alias));
	}
}
