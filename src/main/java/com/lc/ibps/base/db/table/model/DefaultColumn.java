/*
 * Holds one table column's settings as a plain mutable bean. The nullable, key and index flags are
 * "Y"/"N" strings, and a new column starts as nullable and not a key or index.
 */
package com.lc.ibps.base.db.table.model;

import com.lc.ibps.base.framework.table.model.Column;

/**
 * 表字段的默认实现。
 */
public class DefaultColumn implements Column {

	private String attrCode;
	private String name;
	private String tableName;
	private String comment;
	private String columnType;
	/**
	 * Character length used for varchar columns.
	 */
	private int charLen;
	/**
	 * Digits before the decimal point, or all digits for int columns; PostgreSQLColumnMap stores
	 * numeric(10,2) as 8.
	 */
	private int intLen;
	/**
	 * Digits after the decimal point; 2 for numeric(10,2).
	 */
	private int decimalLen;
	/**
	 * A column counts as nullable until it is told otherwise; the other flags start at "N".
	 */
	private String isNull = "Y";
	private String isPk = "N";
	private String isFk = "N";
	private String isIndex = "N";
	/**
	 * Written into ALTER TABLE statements through the base class's setDefaultValue.
	 */
	private String defaultValue;
	private String format;
	private boolean skip;

	public DefaultColumn() {
	}

	/**
	 * PostgreTableOperator calls this with the old column name as both first and second argument
	 * to build the column whose index it drops.
	 */
	public DefaultColumn(String attrCode, String name, String comment) {
		this.attrCode = attrCode;
		this.name = name;
		this.comment = comment;
	}

	@Override
	public String getAttrCode() {
		return attrCode;
	}

	@Override
	public void setAttrCode(String attrCode) {
		this.attrCode = attrCode;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public void setName(String name) {
		this.name = name;
	}

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getComment() {
		return comment;
	}

	@Override
	public void setComment(String comment) {
		this.comment = comment;
	}

	@Override
	public String getColumnType() {
		return columnType;
	}

	@Override
	public void setColumnType(String columnType) {
		this.columnType = columnType;
	}

	@Override
	public int getCharLen() {
		return charLen;
	}

	@Override
	public void setCharLen(int charLen) {
		this.charLen = charLen;
	}

	@Override
	public int getIntLen() {
		return intLen;
	}

	@Override
	public void setIntLen(int intLen) {
		this.intLen = intLen;
	}

	@Override
	public int getDecimalLen() {
		return decimalLen;
	}

	@Override
	public void setDecimalLen(int decimalLen) {
		this.decimalLen = decimalLen;
	}

	@Override
	public String getIsNull() {
		return isNull;
	}

	@Override
	public void setIsNull(String isNull) {
		this.isNull = isNull;
	}

	@Override
	public String getIsPk() {
		return isPk;
	}

	@Override
	public void setIsPk(String isPk) {
		this.isPk = isPk;
	}

	@Override
	public String getIsFk() {
		return isFk;
	}

	@Override
	public void setIsFk(String isFk) {
		this.isFk = isFk;
	}

	@Override
	public String getIsIndex() {
		return isIndex;
	}

	@Override
	public void setIsIndex(String isIndex) {
		this.isIndex = isIndex;
	}

	@Override
	public String getDefaultValue() {
		return defaultValue;
	}

	@Override
	public void setDefaultValue(String defaultValue) {
		this.defaultValue = defaultValue;
	}

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public boolean isSkip() {
		return skip;
	}

	@Override
	public void setSkip(boolean skip) {
		this.skip = skip;
	}
}
