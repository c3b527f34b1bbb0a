/*
 * Runs arbitrary SQL through three MyBatis statements, execute, query and count, passing the SQL
 * text itself as the sql parameter. Positional ? markers are rewritten into #{pN} bindings. A
 * QueryFilter's conditions become a WHERE clause with #{qfN} bindings, placed around the caller's
 * SQL wrapped as a subquery. Paged reads first count over the unsorted filtered SQL, then ask the
 * current database's dialect for the limited query. The primary-key variants select one column and
 * unwrap it from each row map.
 */
package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.IDialect;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.mybatis.spring.SqlSessionTemplate;

/**
 * 通用 SQL 执行，语句见 conf/ibps-mapping-all.xml。
 * <pre>
 * sql 中的 ? 按位置绑定 Object[] 参数，#{name} 按名称绑定 Map 参数；
 * 分页使用当前数据库类型的 {@link Dialect}。
 * </pre>
 */
public class CommonDao<T> implements ICommonDao<T> {

	/**
	 * Statement ids are this class name plus .execute, .query or .count.
	 */
	private static final String NAMESPACE = CommonDao.class.getName();

	/**
	 * Keys in the map returned by parseQueryFilter.
	 */
	public static final String WHERE_SQL = "whereSql";
	public static final String ORDER_BY_SQL = "orderBySql";

	@Resource
	private SqlSessionTemplate sqlSessionTemplate;

	@Override
	public void execute(String sql) {
		executeOfMap(sql, new HashMap<String, Object>());
	}

	@Override
	public void execute(String sql, Object[] params) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		// The rewrite fills paramMap as a side effect before executeOfMap copies it.
		executeOfMap(bindPositionParams(sql, params, paramMap), paramMap);
	}

	@Override
	public void execute(String sql, List<Object[]> params) {
		// Binds and executes each parameter array separately, one update per array.
		for (Object[] param : params) {
			execute(sql, param);
		}
	}

	@Override
	public void executeOfMap(String sql, Map<String, Object> params) {
		// Issues the SQL as an update and discards the affected-row count.
		sqlSessionTemplate.update(NAMESPACE + ".execute", toParamMap(sql, params));
	}

	@Override
	public void executeOfMaps(String sql, List<Map<String, Object>> params) {
		for (Map<String, Object> param : params) {
			executeOfMap(sql, param);
		}
	}

	@Override
	public void execute(Map<String, List<Object[]>> sqls) {
		// Statements run in the map's iteration order, which a HashMap leaves unspecified.
		for (Map.Entry<String, List<Object[]>> entry : sqls.entrySet()) {
			execute(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public void executeOfMaps(Map<String, List<Map<String, Object>>> sqls) {
		for (Map.Entry<String, List<Map<String, Object>>> entry : sqls.entrySet()) {
			executeOfMaps(entry.getKey(), entry.getValue());
		}
	}

	@Override
	public List<T> query(String sql) {
		// Null params give a map that holds only the sql key.
		return queryOfMap(sql, null);
	}

	@Override
	public List<T> query(String sql, Page page) {
		// The same SQL serves as both the data query and the count query, with no bound
		// parameters.
		return queryPage(sql, sql, null, page.getStartIndex(), page.getPageSize());
	}

	@Override
	public List<T> query(String sql, Object[] params) {
		Map<String, Object> paramMap = new HashMap<String, Object>();
		return queryOfMap(bindPositionParams(sql, params, paramMap), paramMap);
	}

	@Override
	@SuppressWarnings("unchecked")
	public <E> List<E> queryForList(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		// Starts from a copy of the caller's params with no sql key; getFilterSql then adds the
		// qfN values to it.
		Map<String, Object> paramMap = toParamMap(null, params);
		// ORDER BY is appended outside the filter subquery.
		return (List<E>) queryOfMap(orderBy(getFilterSql(sql, queryFilter, paramMap), queryFilter), paramMap);
	}

	@Override
	public PageList<T> queryForListPage(String sql, QueryFilter queryFilter, Map<String, Object> params) {
		Map<String, Object> paramMap = toParamMap(null, params);
		Page page = queryFilter.getPage();
		String filterSql = getFilterSql(sql, queryFilter, paramMap);
		// The data query is sorted, while the count runs over the unsorted filtered SQL.
		return queryPage(orderBy(filterSql, queryFilter), filterSql, paramMap, page.getStartIndex(), page.getPageSize());
	}

	@Override
	public PageList<T> queryByCusPage(String sql, String countSql, Map<String, Object> params, Integer startIndex, Integer pageSize) {
		// Passes both SQL texts straight to queryPage, without parsing any filter.
		return queryPage(sql, countSql, params, startIndex, pageSize);
	}

	@Override
	public PageList<T> queryPksForListPage(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		Map<String, Object> paramMap = toParamMap(null, params);
		Page page = queryFilter.getPage();
		String filterSql = getFilterSql(sql, queryFilter, paramMap);
		// Pages the single-column key query, while the count still covers all filtered rows.
		PageList<T> rows = queryPage(getPkSql(pk, orderBy(filterSql, queryFilter)), filterSql, paramMap, page.getStartIndex(), page.getPageSize());
		// Keeps the page result and replaces the rows with their key values.
		return new PageList<T>(getPkValues(rows), rows.getPageResult());
	}

	@Override
	public <E> List<E> queryPksForList(String pk, String sql, QueryFilter queryFilter, Map<String, Object> params) {
		Map<String, Object> paramMap = toParamMap(null, params);
		return getPkValues(queryOfMap(getPkSql(pk, orderBy(getFilterSql(sql, queryFilter, paramMap), queryFilter)), paramMap));
	}

	/**
	 * 解析查询条件
	 * @return whereSql（以 AND 连接的条件，值以 #{qfN} 绑定）、orderBySql 及各绑定值
	 */
	@Override
	public Map<String, Object> parseQueryFilter(QueryFilter queryFilter) {
		Map<String, Object> result = new HashMap<String, Object>();
		List<String> conditions = new ArrayList<String>();
		List<QueryField> fields = queryFilter.getFields();
		// Index i names the bindings. For example, [name LIKE a%, age IN [1,2]] gives name like
		// #{qf0} and age in (#{qf1_0},#{qf1_1}).
		for (int i = 0; i < fields.size(); i++) {
			QueryField field = fields.get(i);
			String key = StringUtil.build("qf", i);
			// A null comparison counts as EQUAL.
			QueryOP op = field.getCompare() == null ? QueryOP.EQUAL : field.getCompare();
			if (QueryOP.IN == op || QueryOP.BETWEEN == op) {
				List<String> placeholders = new ArrayList<String>();
				int j = 0;
				// IN and BETWEEN values must be a Collection, and each element gets its own qfN_j
				// binding.
				for (Object value : (Collection<?>) field.getValue()) {
					String itemKey = StringUtil.build(key, "_", j++);
					result.put(itemKey, value);
					placeholders.add(StringUtil.build("#{", itemKey, "}"));
				}
				// BETWEEN uses only the first two placeholders, so it needs at least two values.
				conditions.add(QueryOP.IN == op ? StringUtil.build(field.getField(), " in (", StringUtil.join(placeholders, ","), ")")
						: StringUtil.build(field.getField(), " between ", placeholders.get(0), " and ", placeholders.get(1)));
			} else {
				result.put(key, field.getValue());
				conditions.add(StringUtil.build(field.getField(), " ", op.op(), " #{", key, "}"));
			}
		}
		// With no fields, whereSql is empty and getFilterSql adds no WHERE clause.
		result.put(WHERE_SQL, StringUtil.join(conditions, " and "));
		// The raw orderBy text, which may be null.
		result.put(ORDER_BY_SQL, queryFilter.getOrderBy());
		return result;
	}

	private List<T> queryOfMap(String sql, Map<String, Object> params) {
		return sqlSessionTemplate.selectList(NAMESPACE + ".query", toParamMap(sql, params));
	}

	private PageList<T> queryPage(String sql, String countSql, Map<String, Object> params, int startIndex, int pageSize) {
		// The count runs first, over countSql passed through IDialect.replacePageSqlKey.
		Integer count = sqlSessionTemplate.selectOne(NAMESPACE + ".count", toParamMap(IDialect.replacePageSqlKey(countSql), params));
		Dialect dialect = DatabaseFactory.getDialect(DbUtil.getCurDBtype());
		// A dialect without offset support gets offset 0 and only the page size.
		String pageSql = dialect.supportsLimitOffset() ? dialect.getLimitString(sql, startIndex, pageSize) : dialect.getLimitString(sql, 0, pageSize);
		// Page number from the offset: start 20 with size 10 gives page 3; a pageSize of 0 throws
		// ArithmeticException.
		PageResult pageResult = new PageResult(startIndex / pageSize + 1, pageSize, count);
		return new PageList<T>(queryOfMap(pageSql, params), pageResult);
	}

	/**
	 * 以原 sql 为子查询，加上查询条件，条件的值放入 paramMap
	 */
	private String getFilterSql(String sql, QueryFilter queryFilter, Map<String, Object> paramMap) {
		Map<String, Object> filter = parseQueryFilter(queryFilter);
		// Removing both SQL keys leaves only the qfN values for putAll, which overwrites any
		// caller parameter with the same name, such as qf0.
		String whereSql = (String) filter.remove(WHERE_SQL);
		filter.remove(ORDER_BY_SQL);
		paramMap.putAll(filter);
		// As a subquery, the caller's SQL exposes its output columns by name to the added
		// conditions.
		String filterSql = StringUtil.build("select * from (", IDialect.replacePageSqlKey(sql), ") tmp_filter");
		return StringUtil.isBlank(whereSql) ? filterSql : StringUtil.build(filterSql, " where ", whereSql);
	}

	private String orderBy(String sql, QueryFilter queryFilter) {
		return StringUtil.isBlank(queryFilter.getOrderBy()) ? sql : StringUtil.build(sql, " order by ", queryFilter.getOrderBy());
	}

	private String getPkSql(String pk, String sql) {
		// For example, pk id over select * from t gives select tmp_pk.id from (select * from t)
		// tmp_pk.
		return StringUtil.build("select tmp_pk.", pk, " from (", sql, ") tmp_pk");
	}

	@SuppressWarnings("unchecked")
	private <E> List<E> getPkValues(List<T> rows) {
		List<E> pks = new ArrayList<E>();
		for (T row : rows) {
			// Rows must be maps; the key query returns one column, so each row's first value is
			// its key.
			pks.add((E) ((Map<String, Object>) row).values().iterator().next());
		}
		return pks;
	}

	/**
	 * 把 sql 中的 ? 依次换成 #{pN}，参数放入 paramMap
	 */
	private String bindPositionParams(String sql, Object[] params, Map<String, Object> paramMap) {
		StringBuilder builder = new StringBuilder();
		// Tracks single quotes so that a ? inside a string literal stays literal.
		boolean inQuote = false;
		int index = 0;
		for (char c : sql.toCharArray()) {
			if (c == '\'') {
				inQuote = !inQuote;
			}
			// Extra ? markers beyond params stay plain text. For example, a = ? and b = '?' with
			// {5} becomes a = #{p0} and b = '?', with p0=5.
			if (c == '?' && !inQuote && params != null && index < params.length) {
				String key = StringUtil.build("p", index);
				paramMap.put(key, params[index++]);
				builder.append("#{").append(key).append("}");
			} else {
				builder.append(c);
			}
		}
		return builder.toString();
	}

	private Map<String, Object> toParamMap(String sql, Map<String, Object> params) {
		// A fresh copy, so adding sql leaves the caller's map unchanged; null or empty params give
		// a map with at most the sql key.
		Map<String, Object> paramMap = new HashMap<String, Object>();
		if (BeanUtils.isNotEmpty(params)) {
			paramMap.putAll(params);
		}
		// A null sql is passed when only the parameters are being gathered.
		if (sql != null) {
			paramMap.put("sql", sql);
		}
		return paramMap;
	}
}
