/*
 * Builds the table metadata bean for the configured database type through DatabaseFactory.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.table.ITableMeta;

/**
 * 按数据库类型创建表元数据。
 */
public class TableMetaFactoryBean extends AbstractDbTypeFactoryBean<ITableMeta> {

	@Override
	protected ITableMeta create() {
		return DatabaseFactory.getTableMeta(dbType);
	}

	@Override
	public Class<?> getObjectType() {
		return ITableMeta.class;
	}
}
