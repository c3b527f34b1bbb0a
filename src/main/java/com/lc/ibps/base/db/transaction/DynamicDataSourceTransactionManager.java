/*
 * Runs Spring JDBC transactions over the platform's dynamic data source.
 */
package com.lc.ibps.base.db.transaction;

import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import org.springframework.jdbc.datasource.DataSourceTransactionManager;

/**
 * 动态数据源的事务管理器。
 */
public class DynamicDataSourceTransactionManager extends DataSourceTransactionManager {

	private static final long serialVersionUID = 1L;

	/**
	 * Typed to DynamicDataSource, so this manager can only be built over that source; the
	 * superclass does begin, commit and rollback through its connections.
	 */
	public DynamicDataSourceTransactionManager(DynamicDataSource dataSource) {
		super(dataSource);
	}
}
