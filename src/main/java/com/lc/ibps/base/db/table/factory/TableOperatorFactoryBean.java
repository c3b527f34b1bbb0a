/*
 * Builds the table operator bean for the configured database type and hands it the index operator
 * before the base class injects the shared DAO, JdbcTemplate and dialect.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableOperator;

/**
 * 按数据库类型创建表操作。
 */
public class TableOperatorFactoryBean extends AbstractDbTypeFactoryBean<ITableOperator> {

	private IIndexOperator indexOperator;

	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	@Override
	protected ITableOperator create() {
		ITableOperator tableOperator = DatabaseFactory.getTableOperator(dbType);
		((BaseTableOperator) tableOperator).setIndexOperator(indexOperator);
		return tableOperator;
	}

	@Override
	public Class<?> getObjectType() {
		return ITableOperator.class;
	}
}
