/*
 * Creates the Spring dialect bean for the configured database type, building it once through
 * DatabaseFactory and reusing it afterwards.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.mybatis.Dialect;

import org.springframework.beans.factory.FactoryBean;

/**
 * 按数据库类型创建方言。
 */
public class DialectFactoryBean implements FactoryBean<Dialect> {

	private String dbType;
	private Dialect dialect;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	@Override
	public synchronized Dialect getObject() {
		if (dialect == null) {
			dialect = DatabaseFactory.getDialect(dbType);
		}
		return dialect;
	}

	@Override
	public Class<?> getObjectType() {
		return Dialect.class;
	}
}
