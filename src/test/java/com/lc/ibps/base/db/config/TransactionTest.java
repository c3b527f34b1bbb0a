/*
 * Boot test with the dynamic transaction property turned on. It checks which transaction manager
 * backs the TransactionTemplate, then checks that a committed insert stays and a failing insert is
 * rolled back. Subclasses override expectedTransactionManager to run the same check under other
 * settings.
 */
package com.lc.ibps.base.db.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.lc.ibps.base.db.transaction.DynamicDataSourceTransactionManager;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.transaction.support.TransactionTemplate;

@SpringBootTest(properties = "com.lc.db.datasources.dynamic.transaction.enabled=true")
public class TransactionTest {

	@Autowired
	protected TransactionTemplate transactionTemplate;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	protected Class<?> expectedTransactionManager() {
		return DynamicDataSourceTransactionManager.class;
	}

	@Test
	public void commitsAndRollsBack() {
		assertEquals(expectedTransactionManager(), transactionTemplate.getTransactionManager().getClass());
		// Dropping the table first lets repeated runs and the subclass start from an empty table.
		jdbcTemplate.execute("drop table if exists t_ibps_tx");
		jdbcTemplate.execute("create table t_ibps_tx (id_ int)");
		transactionTemplate.executeWithoutResult(status -> jdbcTemplate.update("insert into t_ibps_tx values (1)"));
		// The callback inserts row 2 and then throws, so its insert must be rolled back and the
		// exception rethrown to the caller.
		assertThrows(IllegalStateException.class, () -> transactionTemplate.executeWithoutResult(status -> {
			jdbcTemplate.update("insert into t_ibps_tx values (2)");
			throw new IllegalStateException("rollback");
		}));
		// Only row 1, from the committed callback, remains: one row with the value 1.
		assertEquals(1, jdbcTemplate.queryForList("select id_ from t_ibps_tx", Integer.class).size());
		assertEquals(1, jdbcTemplate.queryForObject("select id_ from t_ibps_tx", Integer.class));
	}
}
