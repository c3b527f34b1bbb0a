package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.table.ICommonDao;

import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.context.annotation.Lazy;

/**
 * 用于提供jdbc操作的工具类，操作委托给 {@link ICommonDao}。
 */
public class MybatisTemplateProvider {
	
	/**
	 * The DAO is injected lazily, so it is resolved on first use, not when this bean is built.
	 * Every method below only delegates, with no checks of its own.
	 */
	@Resource
	@Lazy
	private ICommonDao<?> commonDao;
	
	public void execute(String sql) {
		commonDao.execute(sql);
	}

	public void execute(String sql, Object[] params) {
		commonDao.execute(sql, params);
	}

	public void execute(String sql, List<Object[]> params) {
		commonDao.execute(sql, params);
	}

	public void executeOfMap(String sql, Map<String, Object> params) {
		commonDao.executeOfMap(sql, params);
	}

	public void executeOfMaps(String sql, List<Map<String, Object>> params) {
		commonDao.executeOfMaps(sql, params);
	}

	public void execute(Map<String, List<Object[]>> sqls) {
		commonDao.execute(sqls);
	}
	
	public void executeOfMaps(Map<String, List<Map<String, Object>>> sqls) {
		commonDao.executeOfMaps(sqls);
	}
	
	public List<?> query(String sql) {
		return commonDao.query(sql);
	}

	public List<?> query(String sql, Page page) {
		return commonDao.query(sql, page);
	}

	public List<?> query(String sql, Object[] params) {
		return commonDao.query(sql, params);
	}

	public <T> List<T> queryForList(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		return commonDao.queryForList(sql, queryFilter, params);
	}

	public <T> PageList<T> queryForListPage(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		// The result is cast to PageList<T> without checking T. A wrong element type only surfaces
		// where the caller reads items.
		return (PageList<T>) commonDao.queryForListPage(sql, queryFilter, params);
	}
	
	public <T> PageList<T> queryByCusPage(String sql, String countSql, Map<String, Object> params, Integer startIndex,
			Integer pageSize) {
		// startIndex, pageSize and the separate count statement are passed through unchanged.
		return (PageList<T>) commonDao.queryByCusPage(sql, countSql, params, startIndex, pageSize);
	}
	
	public <T> PageList<T> queryPksForListPage(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		return (PageList<T>) commonDao.queryPksForListPage(pk, sql, queryFilter, params);
	}

	public <T> List<T> queryPksForList(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		return commonDao.queryPksForList(pk, sql, queryFilter, params);
	}

	public Map<String, Object> parseQueryFilter(QueryFilter queryFilter) {
		return commonDao.parseQueryFilter(queryFilter);
	}
	
}
