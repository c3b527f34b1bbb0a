/*
 * Base for database-type helpers. It holds the JdbcTemplate, the common DAO and the dialect that
 * subclasses run SQL with, each injected through a setter. It also keeps two per-thread string
 * slots, needLocal and currentAlias. Both use TransmittableThreadLocal, so values follow tasks
 * into pools wrapped by that library. Each set should be paired with its remove so a pooled thread
 * keeps no stale alias. getDbType reads the current type from DbUtil, not from any field.
 */
package com.lc.ibps.base.db.table.base;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IDbType;
import com.lc.ibps.base.framework.table.IDialect;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 *
 * <pre>
 * 描述：数据库类型基类
 */
public class BaseDbType implements IDbType {
	protected Logger logger = LoggerFactory.getLogger(getClass());

	/**
	 * Stores a data source alias, but only its blankness is read, through isNeedLocal.
	 */
	private ThreadLocal<String> needLocal = new TransmittableThreadLocal<String>();

	private ThreadLocal<String> currentAlias = new TransmittableThreadLocal<String>();
	
	protected JdbcTemplate jdbcTemplate;

	protected ICommonDao<?> commonDao;

	protected Dialect dialect;
	
	public void setNeedLocal(String dataSourceAlias){
		needLocal.set(dataSourceAlias);
	}
	
	/**
	 * An unset, null or blank alias reports false.
	 */
	public boolean isNeedLocal(){
		return StringUtil.isNotBlank(needLocal.get());
	}
	
	@Override
	public void removeNeedLocal() {
		needLocal.remove();
	}
	
	public void setCurrentAlias(String currentAlias){
		this.currentAlias.set(currentAlias);
	}
	
	public String getCurrentAlias(){
		return this.currentAlias.get();
	}
	
	public void removeCurrentAlias() {
		this.currentAlias.remove();
	}

	@Override
	public void setJdbcTemplate(JdbcTemplate jdbcTemplate){
		this.jdbcTemplate = jdbcTemplate;
	}

	@Override
	public void setCommonDao(ICommonDao<?> commonDao) {
		this.commonDao = commonDao;
	}

	@Override
	public void setDialect(IDialect dialect) {
		// The cast needs the injected dialect to be this package's Dialect; any other IDialect
		// throws ClassCastException here.
		this.dialect = (Dialect)dialect;
	}

	public String getDbType() {
		return DbUtil.getCurDBtype();
	}

}
