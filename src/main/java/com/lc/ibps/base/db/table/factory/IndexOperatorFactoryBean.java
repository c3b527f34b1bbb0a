package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IDialect;
import com.lc.ibps.base.framework.table.IIndexOperator;

import org.springframework.beans.factory.FactoryBean;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * 按数据库类型创建索引操作。
 */
public class IndexOperatorFactoryBean implements FactoryBean<IIndexOperator> {

	private String dbType;
	private ICommonDao<?> commonDao;
	private JdbcTemplate jdbcTemplate;
	private IDialect dialect;
	private IIndexOperator indexOperator;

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

	@Override
	public synchronized IIndexOperator getObject() {
		if (indexOperator == null) {
			indexOperator = DatabaseFactory.getIndexOperator(dbType);
			indexOperator.setCommonDao(commonDao);
			indexOperator.setJdbcTemplate(jdbcTemplate);
			indexOperator.setDialect(dialect);
		}
		return indexOperator;
	}

	@Override
	public Class<?> getObjectType() {
		return IIndexOperator.class;
	}
}
