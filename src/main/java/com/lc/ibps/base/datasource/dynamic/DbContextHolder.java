/*
 * Keeps the data source alias and the database type for the current thread; DynamicDataSource
 * reads the alias to route connections.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.AppUtil;

/**
 * 当前线程使用的数据源别名及数据库类型。
 */
public class DbContextHolder {

	/**
	 * TransmittableThreadLocal is an InheritableThreadLocal, so child threads start with the
	 * parent's values, and TTL-wrapped pool tasks receive them too.
	 */
	private static final ThreadLocal<String> DATA_SOURCE = new TransmittableThreadLocal<String>();

	private static final ThreadLocal<String> DB_TYPE = new TransmittableThreadLocal<String>();

	public static void setDataSource(String alias, String dbType) {
		DATA_SOURCE.set(alias);
		DB_TYPE.set(dbType);
	}

	/**
	 * 使用平台数据源
	 */
	public static void setDefaultDataSource() {
		// Outside a Spring context, AppUtil supplies mysql as the type.
		setDataSource(DynamicDataSource.DEFAULT_ALIAS, AppUtil.getProperty("db.dbType", "mysql"));
	}

	public static String getDataSource() {
		return DATA_SOURCE.get();
	}

	public static String getDbType() {
		return DB_TYPE.get();
	}
}
