/*
 * Boot test of MybatisTemplateProvider against a freshly created t_ibps_dao table. It covers
 * statements with positional, named and batched parameters, plain and paged queries, QueryFilter
 * conditions with ordering, queries that return only primary keys, and the named-parameter map
 * built from a filter. Results are compared through the name_ column.
 */
package com.lc.ibps.base.db.mybatis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryFilter;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.framework.page.PageList;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DataAccessException;

@SpringBootTest
public class MybatisTemplateProviderTest {

	/**
	 * Ordering by id_ makes the expected lists deterministic.
	 */
	private static final String SELECT = "select id_, name_ from t_ibps_dao order by id_";

	@Autowired
	private MybatisTemplateProvider provider;

	@BeforeEach
	public void createTable() {
		// Recreating the table before each test keeps rows from one test out of the others.
		provider.execute("drop table if exists t_ibps_dao");
		provider.execute("create table t_ibps_dao (id_ int primary key, name_ varchar(20))");
	}

	/**
	 * Builds a map from one key and value plus alternating key/value pairs in more, which must
	 * hold an even number of items. Example: map("id", 5, "name", "e") gives id=5 and name=e.
	 */
	private Map<String, Object> map(String key, Object value, Object... more) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put(key, value);
		for (int i = 0; i < more.length; i += 2) {
			map.put((String) more[i], more[i + 1]);
		}
		return map;
	}

	/**
	 * Inserts ids 1 to 5 with the names a, ab, b, abc and c in one batch call; the later
	 * assertions rely on these values.
	 */
	private void insertFive() {
		provider.execute("insert into t_ibps_dao values (?, ?)", Arrays.asList(new Object[] { 1, "a" }, new Object[] { 2, "ab" },
				new Object[] { 3, "b" }, new Object[] { 4, "abc" }, new Object[] { 5, "c" }));
	}

	/**
	 * Rows come back as maps keyed by column name, and only name_ is kept for comparison.
	 */
	private List<?> names(List<?> rows) {
		return rows.stream().map(row -> ((Map<?, ?>) row).get("name_")).collect(java.util.stream.Collectors.toList());
	}

	@Test
	public void statementsWithPositionalAndNamedParameters() {
		// The ? inside a quoted literal is kept as data, as the final a? shows.
		provider.execute("insert into t_ibps_dao values (1, 'a?')");
		provider.execute("insert into t_ibps_dao values (?, ?)", new Object[] { 2, "b" });
		provider.execute("insert into t_ibps_dao values (?, ?)", Arrays.asList(new Object[] { 3, "c" }, new Object[] { 4, "d" }));
		provider.executeOfMap("insert into t_ibps_dao values (#{id}, #{name})", map("id", 5, "name", "e"));
		provider.executeOfMaps("insert into t_ibps_dao values (#{id}, #{name})", Arrays.asList(map("id", 6, "name", "f"), map("id", 7, "name", "g")));
		// In the map form, each SQL key runs with its own batch: here id 2 is renamed x, and in
		// the next line id 7 is deleted.
		provider.execute(Collections.singletonMap("update t_ibps_dao set name_ = ? where id_ = ?", Collections.singletonList(new Object[] { "x", 2 })));
		provider.executeOfMaps(Collections.singletonMap("delete from t_ibps_dao where id_ = #{id}", Collections.singletonList(map("id", 7))));
		// Rows 1 to 6 remain, in id order.
		assertEquals(Arrays.asList("a?", "x", "c", "d", "e", "f"), names(provider.query(SELECT)));
	}

	@Test
	public void queriesAndPaging() {
		insertFive();
		// ab% matches ab (id 2) and abc (id 4).
		assertEquals(Arrays.asList("ab", "abc"), names(provider.query("select name_ from t_ibps_dao where name_ like ? order by id_", new Object[] { "ab%" })));

		// Page(2, 2) is the second page of two rows, ids 3 and 4, while the total still counts all
		// 5 rows.
		PageList<?> page = (PageList<?>) provider.query(SELECT, new Page(2, 2));
		assertEquals(Arrays.asList("b", "abc"), names(page));
		assertEquals(5, page.getPageResult().getTotalCount());

		// Ids above 1 are 2 to 5. Starting at index 2 with size 2 returns ids 4 and 5 (abc and c),
		// reported as page 2. The count SQL selects ids rather than a count, yet the total still
		// comes out as 4.
		PageList<Object> custom = provider.queryByCusPage("select * from t_ibps_dao where id_ > #{min} order by id_",
				"select id_ from t_ibps_dao where id_ > #{min}", map("min", 1), 2, 2);
		assertEquals(Arrays.asList("abc", "c"), names(custom));
		assertEquals(4, custom.getPageResult().getTotalCount());
		assertEquals(2, custom.getPageResult().getPageNo());
	}

	@Test
	public void queryFilterFieldsOrderAndPaging() {
		insertFive();
		QueryFilter filter = new QueryFilter();
		// name_ like a% keeps ids 1, 2 and 4, and between 1 and 4 keeps all three. The id_ < 5
		// condition in the base SQL also keeps them, and id_ desc orders them 4, 2, 1.
		filter.addField(new QueryField("name_", "a%", QueryOP.LIKE)).addField(new QueryField("id_", Arrays.asList(1, 4), QueryOP.BETWEEN));
		filter.setOrderBy("id_ desc");
		assertEquals(Arrays.asList("abc", "ab", "a"), names(provider.queryForList("select * from t_ibps_dao where id_ < #{max}", filter, map("max", 5))));
		// The pk form returns only the id_ values of the same rows.
		assertEquals(Arrays.asList(4, 2, 1), provider.queryPksForList("id_", "select * from t_ibps_dao", filter, null));

		// Page 1 of size 2 takes the first two of the three matches, and both paged forms report a
		// total of 3.
		filter.setPage(new Page(1, 2));
		PageList<Object> page = provider.queryForListPage("select * from t_ibps_dao", filter, null);
		assertEquals(Arrays.asList("abc", "ab"), names(page));
		assertEquals(3, page.getPageResult().getTotalCount());
		PageList<Object> pks = provider.queryPksForListPage("id_", "select * from t_ibps_dao", filter, null);
		assertEquals(Arrays.asList(4, 2), pks);
		assertEquals(3, pks.getPageResult().getTotalCount());

		QueryFilter in = new QueryFilter().addField(new QueryField("id_", Arrays.asList(3, 5), QueryOP.IN)).addField(new QueryField("name_", "c", QueryOP.EQUAL));
		Map<String, Object> parsed = provider.parseQueryFilter(in);
		// Each field gets a placeholder named qf followed by its position, and an IN list adds an
		// index for each element. So ids 3 and 5 become qf0_0 and qf0_1, and the second field's
		// value becomes qf1.
		assertEquals("id_ in (#{qf0_0},#{qf0_1}) and name_ = #{qf1}", parsed.get(CommonDao.WHERE_SQL));
		assertEquals(Arrays.asList(3, 5, "c"), Arrays.asList(parsed.get("qf0_0"), parsed.get("qf0_1"), parsed.get("qf1")));
		// id in (3, 5) and name_ = c together leave only id 5.
		assertEquals(Arrays.asList("c"), names(provider.queryForList("select * from t_ibps_dao", in, null)));
	}

	@Test
	public void badStatementReachesTheCaller() {
		// A statement against a missing table must surface as Spring's DataAccessException.
		assertThrows(DataAccessException.class, () -> provider.execute("insert into t_ibps_no_table values (1)"));
	}
}
