/*
 * Holds an index's table, name, comment and ordered column names as a plain mutable bean.
 */
package com.lc.ibps.base.db.table.model;

import com.lc.ibps.base.framework.table.model.Index;

import java.util.List;

/**
 * 索引的默认实现。
 */
public class DefaultIndex implements Index {

	private String tableName;
	private String indexName;
	private String indexComment;
	/**
	 * PostgreIndexOperator joins this list with commas in list order to form the index column
	 * list, so it must be non-null before createIndex.
	 */
	private List<String> columnList;

	@Override
	public String getTableName() {
		return tableName;
	}

	@Override
	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	@Override
	public String getIndexName() {
		return indexName;
	}

	@Override
	public void setIndexName(String indexName) {
		this.indexName = indexName;
	}

	@Override
	public String getIndexComment() {
		return indexComment;
	}

	@Override
	public void setIndexComment(String indexComment) {
		this.indexComment = indexComment;
	}

	@Override
	public List<String> getColumnList() {
		return columnList;
	}

	@Override
	public void setColumnList(List<String> columnList) {
		this.columnList = columnList;
	}
}
