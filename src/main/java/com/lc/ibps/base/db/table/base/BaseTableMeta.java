/*
 * Table-metadata base that ignores the data source alias: the two-argument lookups delegate to
 * single-argument versions left to subclasses, and isEmpty always reports false.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.List;

/**
 *
 * <pre>
 * 描述：表元数据抽象类
 */
public abstract class BaseTableMeta extends BaseDbType implements ITableMeta {

	@Override
	public boolean isEmpty() {
		return false;
	}

	@Override
	public Table getTableByName(String dsAlias, String tableName) {
		return getTableByName(tableName);
	}

	@Override
	public List<Column> getColumnsByTableName(String dsAlias, String tableName) {
		return getColumnsByTableName(tableName);
	}

}
