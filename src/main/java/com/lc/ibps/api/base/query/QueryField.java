/*
 * Holds one filter condition: a column, a value and a comparison. CommonDao.parseQueryFilter reads
 * it, treating a null comparison as EQUAL.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询字段：字段、值及比较符。
 */
public class QueryField {

	private String field;
	private Object value;
	private QueryOP compare;

	public QueryField(String field, Object value, QueryOP compare) {
		this.field = field;
		this.value = value;
		this.compare = compare;
	}

	public String getField() {
		return field;
	}

	public Object getValue() {
		return value;
	}

	public QueryOP getCompare() {
		return compare;
	}
}
