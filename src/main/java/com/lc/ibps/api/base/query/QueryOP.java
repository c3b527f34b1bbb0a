/*
 * Maps each comparison to the SQL operator text that CommonDao puts between the column and its
 * placeholder; CommonDao writes the IN and BETWEEN SQL itself.
 */
package com.lc.ibps.api.base.query;

/**
 * 查询比较符。
 */
public enum QueryOP {

	EQUAL("="),
	LIKE("like"),
	GREAT(">"),
	GREAT_EQUAL(">="),
	LESS("<"),
	LESS_EQUAL("<="),
	IN("in"),
	BETWEEN("between");

	private final String op;

	QueryOP(String op) {
		this.op = op;
	}

	/**
	 * @return SQL 比较符
	 */
	public String op() {
		return op;
	}
}
