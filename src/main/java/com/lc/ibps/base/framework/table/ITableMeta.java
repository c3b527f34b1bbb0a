/*
 * Reads table metadata: whether a table exists, table and column models by name (optionally for a
 * given data source alias), primary-key column names for one table or for many, and the type
 * string for a column.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.List;
import java.util.Map;

/**
 * 表元数据。
 */
public interface ITableMeta extends IDbType {

	boolean isEmpty();

	boolean isTableExist(String tableName);

	Table getTableByName(String tableName);

	Table getTableByName(String dsAlias, String tableName);

	List<Column> getColumnsByTableName(String tableName);

	List<Column> getColumnsByTableName(String dsAlias, String tableName);

	List<Table> getTableModelByName(String tableName);

	List<String> getPKColumns(String tableName);

	Map<String, List<String>> getPKColumns(List<String> tableNames);

	String getColumnType(Column column);
}
