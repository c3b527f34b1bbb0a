/*
 * Carries one named value that is passed to SQL rewriting; TenantUtil compares the name and value
 * against "dbType" and "postgres".
 */
package com.lc.ibps.base.framework.model;

/**
 * 操作参数（名称、值）。
 */
public class OperatorParamter {

	private String name;
	private Object value;

	public OperatorParamter(String name, Object value) {
		this.name = name;
		this.value = value;
	}

	public String getName() {
		return name;
	}

	public Object getValue() {
		return value;
	}
}
