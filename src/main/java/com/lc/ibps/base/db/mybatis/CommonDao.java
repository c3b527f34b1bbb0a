package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.table.ICommonDao;

import java.util.List;
import java.util.Map;

/**
 * 通用 SQL 执行。
 */
public class CommonDao<T> implements ICommonDao<T> {

	private static UnsupportedOperationException missing() {
		return new UnsupportedOperationException("CommonDao: statements of conf/ibps-mapping-all.xml are not written yet");
	}

	@Override
	public void execute(String sql) {
		throw missing();
	}

	@Override
	public void execute(String sql, Object[] params) {
		throw missing();
	}

	@Override
	public void execute(String sql, List<Object[]> params) {
		throw missing();
	}

	@Override
	public void executeOfMap(String sql, Map<String, Object> params) {
		throw missing();
	}

	@Override
	public void executeOfMaps(String sql, List<Map<String, Object>> params) {
		throw missing();
	}

	@Override
	public void execute(Map<String, List<Object[]>> sqls) {
		throw missing();
	}

	@Override
	public void executeOfMaps(Map<String, List<Map<String, Object>>> sqls) {
		throw missing();
	}

	@Override
	public List<T> query(String sql) {
		throw missing();
	}

	@Override
	public List<T> query(String sql, Page page) {
		throw missing();
	}

	@Override
	public List<T> query(String sql, Object[] params) {
		throw missing();
	}

	@Override
	public <E> List<E> queryForList(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		throw missing();
	}

	@Override
	public PageList<T> queryForListPage(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		throw missing();
	}

	@Override
	public PageList<T> queryByCusPage(String sql, String countSql, Map<String, Object> params, Integer startIndex, Integer pageSize) {
		throw missing();
	}

	@Override
	public PageList<T> queryPksForListPage(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		throw missing();
	}

	@Override
	public <E> List<E> queryPksForList(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		throw missing();
	}

	@Override
	public Map<String, Object> parseQueryFilter(QueryFilter queryFilter) {
		throw missing();
	}
}
