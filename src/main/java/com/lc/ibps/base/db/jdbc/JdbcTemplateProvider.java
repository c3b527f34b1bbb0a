package com.lc.ibps.base.db.jdbc;

import com.lc.ibps.base.core.util.string.StringUtil;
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
	 * @return 别名对应数据源的 JdbcTemplate，别名为空时为当前数据源
	 */
	public JdbcTemplate getJdbcTemplate(String alias) {
		if (StringUtil.isBlank(alias)) {
			return jdbcTemplate;
		}
		return new JdbcTemplate(((DynamicDataSource) jdbcTemplate.getDataSource()).getDataSource(alias));
	}
}
