/*
 * Builds the index operator bean for the configured database type through DatabaseFactory.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.table.IIndexOperator;

/**
 * 按数据库类型创建索引操作。
 */
public class IndexOperatorFactoryBean extends AbstractDbTypeFactoryBean<IIndexOperator> {

	@Override
	protected IIndexOperator create() {
		return DatabaseFactory.getIndexOperator(dbType);
	}

	@Override
	public Class<?> getObjectType() {
		return IIndexOperator.class;
	}
}
