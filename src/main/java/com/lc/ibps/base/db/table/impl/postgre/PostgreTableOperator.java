/*
 * Turns column additions and changes into PostgreSQL ALTER TABLE and COMMENT statements and runs
 * them as one batch. Only after the batch succeeds does it drop and create the per-column indexes,
 * because an index needs its column to exist.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseTableOperator;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * PostgreSQL 表操作：批量添加、修改字段。
 */
public class PostgreTableOperator extends BaseTableOperator {

	@Override
	public String getDbType() {
		return "postgres";
	}

	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (Column column : columns) {
			// Stamps the table name onto the caller's Column objects; createIndex below uses this
			// name.
			column.setTableName(tableName);
			StringBuilder sqlBuilder = new StringBuilder();
			sqlBuilder.append("ALTER TABLE ").append(tableName).append(" ADD COLUMN ").append(column.getName())
					.append(" ").append(getTableMeta().getColumnType(column));
			// Appends the default-value clause produced by the base class to the ADD COLUMN text.
			setDefaultValue(column, sqlBuilder);
			sqls.add(sqlBuilder.toString());
			addCommentSql(sqls, tableName, column);
		}
		// The batch runs before any index is created, so every added column exists when
		// createIndex refers to it.
		batchUpdate(sqls);
		for (Column column : columns) {
			if ("Y".equals(column.getIsIndex())) {
				createIndex(column);
			}
		}
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> oldColumnNames, List<Column> columns) throws SQLException {
		List<String> sqls = new ArrayList<String>();
		for (int i = 0; i < columns.size(); i++) {
			Column column = columns.get(i);
			String name = column.getName();
			String oldName = oldColumnNames.get(i);
			String alterSql = StringUtil.build("ALTER TABLE ", tableName, " ");
			// Names that differ only in case are not renamed.
			if (!name.equalsIgnoreCase(oldName)) {
				sqls.add(StringUtil.build(alterSql, "RENAME COLUMN ", oldName, " TO ", name));
			}
			String columnType = getTableMeta().getColumnType(column);
			// USING name::type casts existing values to the new type. For column age and type T it
			// gives "ALTER TABLE t ALTER COLUMN age TYPE T USING age::T".
			sqls.add(StringUtil.build(alterSql, "ALTER COLUMN ", name, " TYPE ", columnType, " USING ", name, "::", columnType));
			// 默认值按 setDefaultValue 格式化，去掉其后的 NULL / NOT NULL
			StringBuilder defaultBuilder = new StringBuilder();
			setDefaultValue(column, defaultBuilder);
			// If the builder held " DEFAULT 0 NOT NULL", this leaves " DEFAULT 0", giving "SET
			// DEFAULT 0". A blank result drops the default instead.
			String defaultSql = defaultBuilder.toString().replaceFirst("\\s+(NOT\\s+)?NULL\\s*$", "");
			sqls.add(StringUtil.build(alterSql, "ALTER COLUMN ", name, StringUtil.isBlank(defaultSql) ? " DROP DEFAULT" : StringUtil.build(" SET", defaultSql)));
			// Nullability is set as its own statement: "Y" drops NOT NULL and any other value sets
			// it.
			sqls.add(StringUtil.build(alterSql, "ALTER COLUMN ", name, "Y".equalsIgnoreCase(column.getIsNull()) ? " DROP NOT NULL" : " SET NOT NULL"));
			addCommentSql(sqls, tableName, column);
		}
		batchUpdate(sqls);
		// The index on each old column name is dropped even when the column keeps its name, and is
		// then recreated under the new name only when isIndex is "Y".
		for (int i = 0; i < columns.size(); i++) {
			Column oldColumn = new DefaultColumn(oldColumnNames.get(i), oldColumnNames.get(i), null);
			oldColumn.setTableName(tableName);
			dropIndex(oldColumn);
			Column column = columns.get(i);
			if ("Y".equals(column.getIsIndex())) {
				column.setTableName(tableName);
				createIndex(column);
			}
		}
	}

	private void addCommentSql(List<String> sqls, String tableName, Column column) {
		if (StringUtil.isNotBlank(column.getComment())) {
			// Single quotes are doubled, so the comment it's becomes 'it''s' in the SQL literal. A
			// blank comment adds no statement.
			sqls.add(StringUtil.build("COMMENT ON COLUMN ", tableName, ".", column.getName(), " IS '", column.getComment().replace("'", "''"), "'"));
		}
	}
}
