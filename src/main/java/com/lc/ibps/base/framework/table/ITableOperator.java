/*
 * Alters a table in batches, either adding new columns or changing existing ones given their old
 * names alongside the new Column definitions.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.List;

/**
 * 表操作。
 */
public interface ITableOperator extends IDbType {

	void addColumnBatch(String tableName, List<Column> columns) throws SQLException;

	void updateColumnBatch(String tableName, List<String> oldColumnNames, List<Column> columns) throws SQLException;
}
