/*
 * Checks the PostgreSQL table metadata service against two real tables. One table has comments and
 * mixed column types; the other has only a key. The tests cover existence checks, name searches
 * and column type mapping. They also cover primary keys for one table or several, and table models
 * fetched with and without a page.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;

import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
public class PostgreTableMetaTest {

	@Autowired
	private ITableMeta tableMeta;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@BeforeEach
	public void createTables() {
		// Both tables are dropped and rebuilt before each test, so their columns and comments are
		// always the ones set here.
		jdbcTemplate.execute("drop table if exists t_ibps_meta, t_ibps_meta2");
		jdbcTemplate.execute("create table t_ibps_meta (id_ varchar(32) primary key, amount_ numeric(12,2), name_ varchar(50) not null, "
				+ "age_ int, created_ timestamp, memo_ text)");
		jdbcTemplate.execute("comment on table t_ibps_meta is '元数据'");
		jdbcTemplate.execute("comment on column t_ibps_meta.name_ is '名称'");
		jdbcTemplate.execute("create table t_ibps_meta2 (id_ int primary key)");
	}

	/**
	 * Joins the column's name, generic type, comment, nullability, key flag and DDL type into one
	 * string, so a whole column can be compared in one assertion.
	 */
	private String describe(Column column) {
		return String.join(",", column.getName(), column.getColumnType(), column.getComment(), column.getIsNull(), column.getIsPk(),
				tableMeta.getColumnType(column));
	}

	@Test
	public void tablesAndColumns() {
		// Upper-case names are still found, so the lookup ignores case.
		assertTrue(tableMeta.isTableExist("T_IBPS_META"));
		assertFalse(tableMeta.isTableExist("t_ibps_none"));
		// A name with a quote returns false instead of failing, and the same holds for the
		// searches below.
		assertFalse(tableMeta.isTableExist("t_ibps'meta"));
		assertFalse(tableMeta.isEmpty());

		PostgreTableMeta meta = (PostgreTableMeta) tableMeta;
		// The search matches by part of the name, so "ibps_meta" finds both tables. Each name maps
		// to its comment, or to the name itself when the table has none.
		Map<String, String> tables = meta.getTablesByName("ibps_meta");
		assertEquals("元数据", tables.get("t_ibps_meta"));
		assertEquals("t_ibps_meta2", tables.get("t_ibps_meta2"));
		assertTrue(meta.getTablesByName("ibps'meta").isEmpty());
		// The list form matches whole names without regard to case, drops the unknown name, and
		// returns an empty map for an empty list.
		assertEquals(Map.of("t_ibps_meta", "元数据"), meta.getTablesByName(Arrays.asList("T_IBPS_META", "t_ibps'none")));
		assertTrue(meta.getTablesByName(List.of()).isEmpty());

		Table table = tableMeta.getTableByName("t_ibps_meta");
		assertEquals("元数据", table.getComment());
		// A column without a comment reports its own name. Generic types map as follows: int
		// becomes number with `NUMERIC(10)`, timestamp becomes date with `TIMESTAMP`, and text
		// becomes clob with `TEXT`.
		assertEquals(Arrays.asList("id_,varchar,id_,N,Y,VARCHAR(32)", "amount_,number,amount_,Y,N,NUMERIC(12,2)", "name_,varchar,名称,N,N,VARCHAR(50)",
				"age_,int,age_,Y,N,NUMERIC(10)", "created_,date,created_,Y,N,TIMESTAMP", "memo_,clob,memo_,Y,N,TEXT"),
				table.getColumnList().stream().map(this::describe).collect(Collectors.toList()));
		assertEquals(6, tableMeta.getColumnsByTableName("T_IBPS_META").size());

		assertEquals(Arrays.asList("id_"), tableMeta.getPKColumns("t_ibps_meta"));
		assertEquals(Map.of("t_ibps_meta", Arrays.asList("id_"), "t_ibps_meta2", Arrays.asList("id_")),
				tableMeta.getPKColumns(Arrays.asList("t_ibps_meta", "t_ibps_meta2")));
	}

	@Test
	public void tableModelsWithAndWithoutPage() {
		PostgreTableMeta meta = (PostgreTableMeta) tableMeta;
		List<Table> all = tableMeta.getTableModelByName("t_ibps_meta");
		// The name is matched by part here too, so "t_ibps_meta" also returns t_ibps_meta2, giving
		// two models.
		assertEquals(2, all.size());
		// A page of one row still reports a total count of 2, the number of all matches.
		PageList<Table> page = (PageList<Table>) meta.getTableModelByName("t_ibps_meta", new Page(2, 1));
		assertEquals(1, page.size());
		assertEquals(2, page.getPageResult().getTotalCount());
		Table table = all.stream().filter(t -> t.getName().equals("t_ibps_meta")).findFirst().get();
		assertEquals(6, table.getColumnList().size());
	}
}
