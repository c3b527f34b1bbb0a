/*
 * Creates an index from an Index model, and drops an index given its table name and index name.
 */
package com.lc.ibps.base.framework.table;

import com.lc.ibps.base.framework.table.model.Index;

import java.sql.SQLException;

/**
 * 索引操作。
 */
public interface IIndexOperator extends IDbType {

	void createIndex(Index index) throws SQLException;

	void dropIndex(String tableName, String indexName) throws SQLException;
}
