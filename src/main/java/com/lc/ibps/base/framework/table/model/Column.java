/*
 * Mutable model of one table column: attribute code, column name, owning table, comment, type,
 * character, integer and decimal lengths, flag strings, default value and format. The validators
 * look up a value in the data object by getAttrCode, use getName for the SQL column, and leave out
 * any column whose isSkip is true.
 */
package com.lc.ibps.base.framework.table.model;

/**
 * 表字段。columnType 取值：varchar、number、int、date、clob；isNull、isPk、isFk、isIndex 取值 Y/N。
 */
public interface Column {

	String getAttrCode();

	void setAttrCode(String attrCode);

	String getName();

	void setName(String name);

	String getTableName();

	void setTableName(String tableName);

	String getComment();

	void setComment(String comment);

	String getColumnType();

	void setColumnType(String columnType);

	int getCharLen();

	void setCharLen(int charLen);

	int getIntLen();

	void setIntLen(int intLen);

	int getDecimalLen();

	void setDecimalLen(int decimalLen);

	String getIsNull();

	void setIsNull(String isNull);

	String getIsPk();

	void setIsPk(String isPk);

	String getIsFk();

	void setIsFk(String isFk);

	String getIsIndex();

	void setIsIndex(String isIndex);

	String getDefaultValue();

	void setDefaultValue(String defaultValue);

	String getFormat();

	void setFormat(String format);

	boolean isSkip();

	void setSkip(boolean skip);
}
