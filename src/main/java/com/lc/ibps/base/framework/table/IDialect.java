package com.lc.ibps.base.framework.table;

/**
 * 数据库方言。
 */
public interface IDialect {

	/**
	 * 去掉分页模板标记 {{pageSqlStart}} 和 {{pageSqlEnd}}
	 */
	static String replacePageSqlKey(String sql) {
		// Markers are removed wherever they appear. A null sql throws.
		return sql.replace("{{pageSqlStart}}", "").replace("{{pageSqlEnd}}", "");
	}
}
