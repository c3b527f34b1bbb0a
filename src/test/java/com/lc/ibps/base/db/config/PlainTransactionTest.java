/*
 * Reruns the inherited commit and rollback test with the dynamic transaction property turned off,
 * where the transaction manager is expected to be a plain DataSourceTransactionManager.
 */
package com.lc.ibps.base.db.config;

import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;

@SpringBootTest(properties = "com.lc.db.datasources.dynamic.transaction.enabled=false")
public class PlainTransactionTest extends TransactionTest {

	@Override
	protected Class<?> expectedTransactionManager() {
		return DataSourceTransactionManager.class;
	}
}
