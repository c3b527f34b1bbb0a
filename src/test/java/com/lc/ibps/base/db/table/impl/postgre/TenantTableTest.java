/*
 * Runs table DDL and metadata lookups with tenants switched on. Once a tenant id is set in
 * `TenantContext`, statements go to that tenant's schema, which the tests name "t_" plus the id.
 * The first test shows a table that exists only in a tenant schema: it cannot be reached without a
 * tenant but can be reached with one. The second shows that column lookups follow the tenant. It
 * also shows that DDL runs inside the caller's transaction and is undone when that transaction
 * rolls back. Tenant state is cleared after each test.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.saas.context.TenantContext;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.dao.DataAccessException;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(properties = "com.lc.saas.tenant.enabled=true")
public class TenantTableTest {

	@Autowired
	private ITableOperator tableOperator;

	@Autowired
	private ITableMeta tableMeta;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Autowired
	private TransactionTemplate transactionTemplate;

	@AfterEach
	public void clearTenant() {
		TenantContext.clear();
	}

	@Test
	public void statementsGoToTheTenantSchema() throws Exception {
		// Schema t_tn1 is where statements for tenant "tn1" should go.
		jdbcTemplate.execute("drop schema if exists t_tn1 cascade");
		jdbcTemplate.execute("create schema t_tn1");
		jdbcTemplate.execute("create table t_tn1.t_ibps_tenant (id_ varchar(32) primary key)");
		Column name = PostgreTableOperatorTest.column("name_", "varchar", 50, "Y", null, "名称");
		name.setIsIndex("Y");

		// With no tenant set, the table is looked for outside t_tn1, so the ALTER fails with a
		// data access error.
		assertThrows(DataAccessException.class, () -> tableOperator.addColumnBatch("t_ibps_tenant", Collections.singletonList(name)));

		TenantContext.setCurrentTenantId("tn1");
		tableOperator.addColumnBatch("t_ibps_tenant", Collections.singletonList(name));
		// Attribute number 2 is `name_`, the second column, so its comment shows it was added to
		// the tenant table.
		assertEquals("名称", jdbcTemplate.queryForObject("select col_description('t_tn1.t_ibps_tenant'::regclass, 2)", String.class));
		// The index was created in the tenant schema, not the default one.
		assertEquals(Arrays.asList("t_tn1"), jdbcTemplate.queryForList("select schemaname from pg_indexes where indexname = 'idx_t_ibps_tenant_name_'", String.class));
		assertTrue(tableMeta.isTableExist("t_ibps_tenant"));
		assertEquals(Arrays.asList("id_"), tableMeta.getPKColumns("t_ibps_tenant"));
	}

	private List<String> columnNames(String tableName) {
		return tableMeta.getColumnsByTableName(tableName).stream().map(Column::getName).collect(Collectors.toList());
	}

	@Test
	public void tenantColumnsAndDdlInTheCallersTransaction() {
		jdbcTemplate.execute("drop schema if exists t_beta cascade");
		jdbcTemplate.execute("create schema t_beta");
		// `bar_twin` exists both in the default schema and in t_beta, with different columns, so
		// the same name can be resolved either way.
		jdbcTemplate.execute("drop table if exists bar_twin");
		jdbcTemplate.execute("create table bar_twin (id_ varchar(32) primary key)");
		jdbcTemplate.execute("create table t_beta.bar_twin (id_ varchar(32) primary key, name_ varchar(50), qty_ int)");
		assertEquals(Arrays.asList("id_"), columnNames("bar_twin"));
		TenantContext.setCurrentTenantId("beta");
		// Once tenant "beta" is set, the same lookup reads the three columns of t_beta's copy.
		assertEquals(Arrays.asList("id_", "name_", "qty_"), columnNames("bar_twin"));

		Column name = PostgreTableOperatorTest.column("name_", "varchar", 50, "Y", null, "名称");
		// The callback builds a table, adds a column and checks the result, all inside one
		// transaction. It then throws so that the whole transaction rolls back.
		assertThrows(IllegalStateException.class, () -> transactionTemplate.executeWithoutResult(status -> {
			jdbcTemplate.execute("create table t_beta.bar_fresh (id_ varchar(32))");
			try {
				tableOperator.addColumnBatch("bar_fresh", Collections.singletonList(name));
			} catch (SQLException e) {
				throw new RuntimeException(e);
			}
			// The new column can be seen here even though the table's creation is not yet
			// committed. This shows the operator used the caller's transaction.
			assertEquals(Arrays.asList("id_", "name_"), columnNames("bar_fresh"));
			throw new IllegalStateException("rollback");
		}));
		// The tenant is still beta, so t_beta is checked. `bar_fresh` is gone because the rollback
		// also undid the DDL.
		assertFalse(tableMeta.isTableExist("bar_fresh"));
	}
}
