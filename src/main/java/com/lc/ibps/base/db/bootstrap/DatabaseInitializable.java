/*
 * Runs once Spring has set the bean up, and fills an empty database through Spring's
 * ResourceDatabasePopulator on the JdbcTemplate's data source.
 */
package com.lc.ibps.base.db.bootstrap;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.table.ITableMeta;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.InitializingBean;
import org.springframework.core.env.Environment;
import org.springframework.core.io.DefaultResourceLoader;
import org.springframework.core.io.ResourceLoader;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.datasource.init.ResourceDatabasePopulator;

/**
 * 数据库为空（没有表）时，执行 db.init.scripts 配置的初始化脚本（逗号分隔的资源路径，默认无）。
 */
public class DatabaseInitializable implements InitializingBean {

	private static final Logger LOGGER = LoggerFactory.getLogger(DatabaseInitializable.class);

	private final Environment env;
	private final ITableMeta tableMeta;
	private final JdbcTemplate jdbcTemplate;

	public DatabaseInitializable(Environment env, ITableMeta tableMeta, JdbcTemplate jdbcTemplate) {
		this.env = env;
		this.tableMeta = tableMeta;
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public void afterPropertiesSet() {
		String scripts = env.getProperty("db.init.scripts");
		// The property check comes first, so tableMeta is not queried when no scripts are
		// configured.
		if (StringUtil.isBlank(scripts) || !tableMeta.isEmpty()) {
			return;
		}
		ResourceLoader resourceLoader = new DefaultResourceLoader();
		ResourceDatabasePopulator populator = new ResourceDatabasePopulator();
		// Paths are trimmed and run in the listed order: "classpath:a.sql, classpath:b.sql" runs
		// a.sql, then b.sql. DefaultResourceLoader resolves a path without a scheme on the
		// classpath.
		for (String script : scripts.split(",")) {
			LOGGER.info("Database is empty, run init script '{}'.", script.trim());
			populator.addScript(resourceLoader.getResource(script.trim()));
		}
		// All scripts run in one pass; a failing statement throws ScriptException, which aborts
		// creation of this bean.
		populator.execute(jdbcTemplate.getDataSource());
	}
}
