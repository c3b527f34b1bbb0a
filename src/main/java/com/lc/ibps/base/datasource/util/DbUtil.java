/*
 * Answers per-thread questions about the database: the active database type and the schema behind
 * a given data source.
 */
package com.lc.ibps.base.datasource.util;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import java.sql.Connection;
import java.sql.SQLException;

/**
 * 数据源工具类。
 */
public class DbUtil {

	/**
	 * @return 当前线程的数据库类型，未设置时为平台数据源的类型
	 */
	public static String getCurDBtype() {
		// As a side effect, a thread with no type also gets its alias set to the platform data
		// source.
		if (StringUtil.isBlank(DbContextHolder.getDbType())) {
			DbContextHolder.setDefaultDataSource();
		}
		return DbContextHolder.getDbType();
	}

	/**
	 * @return 别名对应数据源连接的 schema，别名为空时为平台数据源
	 */
	public static String getDBSchemaByAlias(String alias) {
		DynamicDataSource dynamicDataSource = AppUtil.getBean(DynamicDataSource.class);
		// try-with-resources returns the connection to the pool; an unregistered alias yields a
		// null data source.
		try (Connection connection = dynamicDataSource.getDataSource(alias).getConnection()) {
			return connection.getSchema();
		} catch (SQLException e) {
			throw new BaseException(e);
		}
	}
}
