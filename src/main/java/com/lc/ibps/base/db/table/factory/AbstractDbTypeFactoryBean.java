/*
 * Serves as a base for Spring FactoryBeans that build one database component per bean. A
 * subclass's create() picks the implementation; getObject then injects the common DAO,
 * JdbcTemplate and dialect once and caches the result.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IDbType;
import com.lc.ibps.base.framework.table.IDialect;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建组件，并设置通用DAO、JdbcTemplate及方言。
 */
public abstract class AbstractDbTypeFactoryBean<T extends IDbType> implements FactoryBean<T> {

	/**
	 * Protected so that subclasses' create() can pass it to DatabaseFactory.
	 */
	protected String dbType;
	private ICommonDao<?> commonDao;
	private JdbcTemplate jdbcTemplate;
	private IDialect dialect;
	private T object;

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

	public void setJdbcTemplate(JdbcTemplate jdbcTemplate) {
		this.jdbcTemplate = jdbcTemplate;
	}

	public void setDialect(IDialect dialect) {
		this.dialect = dialect;
	}

	/**
	 * @return 数据库类型对应的组件
	 */
	protected abstract T create();

	@Override
	public synchronized T getObject() {
		if (object == null) {
			object = create();
			// These are injected after create() returns, so create() cannot rely on them being
			// set.
			object.setCommonDao(commonDao);
			object.setJdbcTemplate(jdbcTemplate);
			object.setDialect(dialect);
		}
		return object;
	}
}
