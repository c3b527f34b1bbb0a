/*
 * Contract for running raw SQL against the database, typed by the row type T. The execute variants
 * run a statement with no parameters, with positional Object[] parameters, with named Map
 * parameters, or with a list of either as a batch, and the Map-keyed forms pair several statements
 * each with its own batch. Queries return plain lists, and the paged forms return a PageList whose
 * PageResult carries the totals.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.base.framework.page.PageList;

import java.util.List;
import java.util.Map;

/**
 * 通用 SQL 执行接口。
 */
public interface ICommonDao<T> {

	void execute(String sql);

	void execute(String sql, Object[] params);

	void execute(String sql, List<Object[]> params);

	void executeOfMap(String sql, Map<String, Object> params);

	void executeOfMaps(String sql, List<Map<String, Object>> params);

	void execute(Map<String, List<Object[]>> sqls);

	void executeOfMaps(Map<String, List<Map<String, Object>>> sqls);

	List<T> query(String sql);

	List<T> query(String sql, Page page);

	List<T> query(String sql, Object[] params);

	<E> List<E> queryForList(String sql, QueryFilter queryFilter, Map<String, Object> params);

	PageList<T> queryForListPage(String sql, QueryFilter queryFilter, Map<String, Object> params);

	PageList<T> queryByCusPage(String sql, String countSql, Map<String, Object> params, Integer startIndex, Integer pageSize);

	PageList<T> queryPksForListPage(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params);

	<E> List<E> queryPksForList(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params);

	Map<String, Object> parseQueryFilter(QueryFilter queryFilter);
}
