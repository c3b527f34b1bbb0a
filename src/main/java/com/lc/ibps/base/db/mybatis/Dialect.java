/*
 * Base for per-database dialects that add paging to a query and format date columns and values.
 * CommonDao reads supportsLimitOffset to decide whether to pass the real offset.
 */
package com.lc.ibps.base.db.mybatis;

import com.lc.ibps.base.framework.table.IDialect;

/**
 * 数据库方言：分页语句及日期格式化。
 */
public abstract class Dialect implements IDialect {

	public abstract boolean supportsLimit();

	public abstract boolean supportsLimitOffset();

	/**
	 * 以偏移量和条数本身作为占位符生成分页语句
	 */
	public String getLimitString(String sql, int offset, int limit) {
		// Offset 20 and limit 10 pass the strings "20" and "10" as placeholders, so the numbers
		// end up written directly into the SQL.
		return getLimitString(sql, offset, Integer.toString(offset), limit, Integer.toString(limit));
	}

	public abstract String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder);

	/**
	 * 只生成分页部分的语句
	 */
	public String getLimitStringOnly(int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		// Dialects with no standalone limit clause inherit this default, which throws.
		throw new UnsupportedOperationException(getClass().getSimpleName() + " has no separate limit clause");
	}

	public abstract String getDateFieldFormatString(String field, String format);

	public abstract String getDateValueFormatString(String value, String format);
}
