/*
 * Tests DDL made through the table and index operators on one table, which is rebuilt with just a
 * key before each test. Columns are built by the shared helper below; `TenantTableTest` uses that
 * helper too. The results are read back through table metadata and `pg_indexes`. The tests cover
 * adding and changing columns with their defaults, comments and indexes. They also cover refusing
 * a NOT NULL column that has no default, and creating and dropping an index by name.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.db.table.model.DefaultIndex;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

/**
 * Sets the batch size for business table updates to 4, the same as the number of columns added in
 * the first batch below.
 */
@SpringBootTest(properties = "business.table.batch.update.size=4")
public class PostgreTableOperatorTest {

	@Autowired
	private ITableOperator tableOperator;

	@Autowired
	private IIndexOperator indexOperator;

	@Autowired
	private ITableMeta tableMeta;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@BeforeEach
	public void createTable() {
		jdbcTemplate.execute("drop table if exists t_ibps_ddl");
		jdbcTemplate.execute("create table t_ibps_ddl (id_ varchar(32) primary key)");
	}

	/**
	 * Sets the name and the label to the same value, and uses the length for both the character
	 * and integer size. Only "number" gets 2 decimals, so number with length 10 shows up as
	 * `NUMERIC(12,2)`.
	 */
	static Column column(String name, String type, int length, String isNull, String defaultValue, String comment) {
		DefaultColumn column = new DefaultColumn(name, name, comment);
		column.setColumnType(type);
		column.setCharLen(length);
		column.setIntLen(length);
		column.setDecimalLen("number".equals(type) ? 2 : 0);
		column.setIsNull(isNull);
		column.setDefaultValue(defaultValue);
		return column;
	}

	/**
	 * Each column becomes "name,DDL type,nullable,comment,indexed" in table order, so the key
	 * column always comes first.
	 */
	private List<String> columns() {
		return tableMeta.getColumnsByTableName("t_ibps_ddl").stream().map(c -> String.join(",", c.getName(), tableMeta.getColumnType(c),
				c.getIsNull(), c.getComment(), c.getIsIndex())).collect(Collectors.toList());
	}

	private List<String> indexes() {
		// Only indexes whose names start with "idx" are listed, in name order, which leaves out
		// the primary key's own index.
		return jdbcTemplate.queryForList("select indexname from pg_indexes where tablename = 't_ibps_ddl' and indexname like 'idx%' order by indexname", String.class);
	}

	@Test
	public void addAndUpdateColumnsInBatches() throws Exception {
		// The default holds a quote, to show it is escaped in the generated DDL and stored exactly
		// as given.
		Column name = column("name_", "varchar", 50, "N", "x'y", "名称");
		name.setIsIndex("Y");
		// `memo_` has no comment, so its comment reads back as the column name.
		tableOperator.addColumnBatch("t_ibps_ddl", Arrays.asList(name, column("amount_", "number", 10, "Y", "0", "金额"),
				column("created_", "date", 0, "Y", "2020-01-01", "创建时间"), column("memo_", "clob", 0, "N", null, null)));
		assertEquals(Arrays.asList("id_,VARCHAR(32),N,id_,Y", "name_,VARCHAR(50),N,名称,Y", "amount_,NUMERIC(12,2),Y,金额,N",
				"created_,TIMESTAMP,Y,创建时间,N", "memo_,TEXT,N,memo_,N"), columns());
		// The insert leaves out `name_`, so the stored value can only come from its default.
		jdbcTemplate.update("insert into t_ibps_ddl (id_, memo_) values ('1', 'm')");
		assertEquals("x'y", jdbcTemplate.queryForObject("select name_ from t_ibps_ddl", String.class));
		// Marking `name_` as indexed creates an index named idx_ + table + _ + column.
		assertEquals(Arrays.asList("idx_t_ibps_ddl_name_"), indexes());

		Column title = column("title_", "varchar", 100, "Y", null, "标题");
		title.setIsIndex("Y");
		// The old names pair with the new columns by position. `name_` is renamed to `title_`,
		// made nullable and given no default, and `amount_` becomes int(8), NOT NULL, with default
		// 5.
		tableOperator.updateColumnBatch("t_ibps_ddl", Arrays.asList("name_", "amount_"),
				Arrays.asList(title, column("amount_", "int", 8, "N", "5", "金额")));
		assertEquals(Arrays.asList("id_,VARCHAR(32),N,id_,Y", "title_,VARCHAR(100),Y,标题,Y", "amount_,NUMERIC(8),N,金额,N",
				"created_,TIMESTAMP,Y,创建时间,N", "memo_,TEXT,N,memo_,N"), columns());
		// The index follows the rename, so only the idx for `title_` remains.
		assertEquals(Arrays.asList("idx_t_ibps_ddl_title_"), indexes());
		jdbcTemplate.update("insert into t_ibps_ddl (id_, memo_) values ('2', 'm')");
		// A row inserted after the change gets null for `title_`, because its old default is gone,
		// and 5 for `amount_`.
		assertEquals("null,5", jdbcTemplate.queryForObject("select coalesce(title_, 'null') || ',' || amount_ from t_ibps_ddl where id_ = '2'", String.class));

		Column amount = column("amount_", "int", 8, "Y", null, "金额");
		amount.setIsIndex("Y");
		// Changing only `amount_` to be indexed adds its idx and keeps the one on `title_`.
		tableOperator.updateColumnBatch("t_ibps_ddl", Arrays.asList("amount_"), Arrays.asList(amount));
		assertEquals(Arrays.asList("idx_t_ibps_ddl_amount_", "idx_t_ibps_ddl_title_"), indexes());
	}

	@Test
	public void notNullColumnNeedsADefault() {
		// A NOT NULL varchar with no default is refused with the `ERROR_SQL_FIELD_NOT_DEFAULT`
		// code when it is added.
		BaseException e = assertThrows(BaseException.class, () -> tableOperator.addColumnBatch("t_ibps_ddl",
				Collections.singletonList(column("code_", "varchar", 20, "N", null, "编码"))));
		assertEquals(StateEnum.ERROR_SQL_FIELD_NOT_DEFAULT.getCode(), e.getCode());
		// The same rule applies when an existing column is changed to such a definition.
		e = assertThrows(BaseException.class, () -> tableOperator.updateColumnBatch("t_ibps_ddl", Collections.singletonList("id_"),
				Collections.singletonList(column("code_", "varchar", 20, "N", null, "编码"))));
		assertEquals(StateEnum.ERROR_SQL_FIELD_NOT_DEFAULT.getCode(), e.getCode());
		// Both calls were refused and left nothing behind: `code_` was not added and `id_` was not
		// renamed.
		assertEquals(Arrays.asList("id_"), jdbcTemplate.queryForList("select column_name from information_schema.columns where table_name = 't_ibps_ddl'", String.class));
	}

	@Test
	public void createAndDropIndex() throws Exception {
		DefaultIndex index = new DefaultIndex();
		index.setTableName("t_ibps_ddl");
		index.setIndexName("idx_t_ibps_ddl_id");
		index.setColumnList(Arrays.asList("id_"));
		indexOperator.createIndex(index);
		assertEquals(Arrays.asList("idx_t_ibps_ddl_id"), indexes());
		indexOperator.dropIndex("t_ibps_ddl", "idx_t_ibps_ddl_id");
		assertEquals(Arrays.asList(), indexes());
	}
}
