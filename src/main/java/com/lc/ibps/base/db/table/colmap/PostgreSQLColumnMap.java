/*
 * Turns one row of PostgreSQL column metadata into a Column. It folds native type names into the
 * generic types varchar, number, int, date and clob, and stores the key, null and index flags as
 * "Y" or "N".
 */
package com.lc.ibps.base.db.table.colmap;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Column;

import java.sql.ResultSet;
import java.sql.SQLException;

import org.springframework.jdbc.core.RowMapper;

/**
 * PostgreSQL 字段元数据到 {@link Column} 的映射。
 */
public class PostgreSQLColumnMap implements RowMapper<Column> {

	@Override
	public Column mapRow(ResultSet rs, int row) throws SQLException {
		Column column = new DefaultColumn();
		String name = rs.getString("column_name");
		String comment = rs.getString("column_comment");
		column.setTableName(rs.getString("table_name"));
		column.setName(name);
		// A blank comment falls back to the column name, so the comment is never empty when the
		// name is set.
		column.setComment(StringUtil.isBlank(comment) ? name : comment);
		// Only "YES" in any case counts as nullable; any other value, including null, gives "N".
		column.setIsNull("YES".equalsIgnoreCase(rs.getString("is_nullable")) ? "Y" : "N");
		// is_pk, is_fk and is_idx are treated as counts; any value above 0 sets the flag, and SQL
		// NULL reads as 0.
		column.setIsPk(rs.getInt("is_pk") > 0 ? "Y" : "N");
		column.setIsFk(rs.getInt("is_fk") > 0 ? "Y" : "N");
		column.setIsIndex(rs.getInt("is_idx") > 0 ? "Y" : "N");

		String dataType = rs.getString("data_type");
		// getInt returns 0 for SQL NULL, so a numeric column with no declared precision or scale
		// gets 0 for both.
		int precision = rs.getInt("precisions");
		int scale = rs.getInt("scale");
		// bpchar is PostgreSQL's fixed-length char; both types map to varchar with their declared
		// length.
		if ("varchar".equals(dataType) || "bpchar".equals(dataType)) {
			column.setColumnType("varchar");
			column.setCharLen(rs.getInt("length"));
		} else if ("numeric".equals(dataType) && scale > 0) {
			column.setColumnType("number");
			column.setIntLen(precision - scale);
			column.setDecimalLen(scale);
		} else if ("numeric".equals(dataType)) {
			column.setColumnType("int");
			column.setIntLen(precision);
		} else if (dataType.startsWith("int") && !"interval".equals(dataType)) {
			// 整数类型的精度为二进制位数，换成十进制位数
			column.setColumnType("int");
			// int2 gives 5 digits, int4 gives 10, and any other int-prefixed type, such as int8,
			// gives 19. interval is excluded above because it also starts with "int".
			column.setIntLen("int2".equals(dataType) ? 5 : "int4".equals(dataType) ? 10 : 19);
		} else if ("float4".equals(dataType) || "float8".equals(dataType)) {
			column.setColumnType("number");
			column.setIntLen(precision);
		} else if (dataType.startsWith("timestamp") || "date".equals(dataType) || dataType.startsWith("time") || "interval".equals(dataType)) {
			column.setColumnType("date");
		} else if ("text".equals(dataType)) {
			column.setColumnType("clob");
		} else {
			// Every remaining type, such as bool or uuid, is stored as varchar with whatever
			// length the row reports.
			column.setColumnType("varchar");
			column.setCharLen(rs.getInt("length"));
		}
		return column;
	}
}
