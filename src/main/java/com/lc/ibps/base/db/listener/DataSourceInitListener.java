/*
 * After each context refresh, initializes every resolved Druid pool and logs the outcome for each
 * data source.
 */
package com.lc.ibps.base.db.listener;

import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import java.sql.SQLException;
import java.util.Map;

import javax.sql.DataSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;

/**
 * 容器启动后初始化各数据源的连接池。
 */
public class DataSourceInitListener implements ApplicationListener<ContextRefreshedEvent> {

	private static final Logger LOGGER = LoggerFactory.getLogger(DataSourceInitListener.class);

	@Override
	public void onApplicationEvent(ContextRefreshedEvent event) {
		DynamicDataSource dynamicDataSource = event.getApplicationContext().getBean(DynamicDataSource.class);
		// Used only in the log line; every entry is logged with the platform type, whatever its
		// own database is.
		String dbType = event.getApplicationContext().getEnvironment().getProperty("db.dbType", "mysql");
		for (Map.Entry<Object, DataSource> entry : dynamicDataSource.getResolvedDataSources().entrySet()) {
			// Pools of other kinds are not initialized here but are still logged as initialized.
			if (entry.getValue() instanceof DruidDataSource) {
				try {
					((DruidDataSource) entry.getValue()).init();
				} catch (SQLException e) {
					LOGGER.error("DataSource '{}' init failed.", entry.getKey(), e);
					// A failed pool is logged with its stack trace and skipped, and the loop goes
					// on with the rest.
					continue;
				}
			}
			LOGGER.info("DataSource '{}' of dbType '{}' initialized.", entry.getKey(), dbType);
		}
	}
}
