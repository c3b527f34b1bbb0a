/*
 * Checks that `TenantSqlScriptUtil` puts a schema name before table names in DML and DDL text. It
 * also checks that conditions, keywords and column names elsewhere in the statement stay as they
 * are.
 */
package com.lc.ibps.base.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

public class TenantSqlScriptUtilTest {

	@Test
	public void schemaPutInFrontOfTableNames() {
		// The FROM and JOIN keywords are upper-cased and their tables prefixed, including the
		// table in the subquery. Column references such as `t1.id` in the ON clause are not
		// prefixed.
		assertEquals("select a FROM s.t1 INNER JOIN s.t2 on t1.id = t2.id where a in (select b FROM s.t3)",
				TenantSqlScriptUtil.formatSchemaForDML("select a from t1 inner join t2 on t1.id = t2.id where a in (select b from t3)", "s"));
		assertEquals("UPDATE s.t1 set a = 1", TenantSqlScriptUtil.formatSchemaForDML("update t1 set a = 1", "s"));
		assertEquals("CREATE TABLE s.t1 (id int)", TenantSqlScriptUtil.formatSchemaForDDL("create table t1 (id int)", "s"));
		assertEquals("CREATE INDEX idx_a ON s.t1(a)", TenantSqlScriptUtil.formatSchemaForDDL("create index idx_a on t1(a)", "s"));
		assertEquals("CREATE UNIQUE INDEX idx_a ON s.t1(a)", TenantSqlScriptUtil.formatSchemaForDDL("create unique index idx_a on t1(a)", "s"));
		assertEquals("DROP INDEX idx_a ON s.t1", TenantSqlScriptUtil.formatSchema("drop index idx_a on t1", "s"));
		assertEquals("INSERT INTO s.t1 values (1)", TenantSqlScriptUtil.formatSchema("insert into t1 values (1)", "s"));
		// A blank schema returns the statement unchanged.
		assertEquals("select a from t1", TenantSqlScriptUtil.formatSchema("select a from t1", " "));
	}

	@Test
	public void conditionsAndColumnNamesKeepTheirPlace() {
		// The IF NOT EXISTS and IF EXISTS clauses keep their case, and the schema goes on the
		// table name after them.
		assertEquals("CREATE TABLE if not exists s.t1 (id int)", TenantSqlScriptUtil.formatSchemaForDDL("create table if not exists t1 (id int)", "s"));
		assertEquals("DROP TABLE IF EXISTS s.t1", TenantSqlScriptUtil.formatSchema("drop table IF EXISTS t1", "s"));
		// "on duplicate key update" is not taken as an UPDATE statement, so only the INSERT target
		// gets the schema.
		assertEquals("INSERT INTO t_s.t1 (a) values (1) on duplicate key update a = 1",
				TenantSqlScriptUtil.formatSchemaForDML("insert into t1 (a) values (1) on duplicate key update a = 1", "t_s"));
		// Column names that contain "update" or "view" are left alone; only the table after FROM
		// is prefixed.
		assertEquals("select last_update x, preview y FROM s.t1", TenantSqlScriptUtil.formatSchema("select last_update x, preview y from t1", "s"));
	}
}
