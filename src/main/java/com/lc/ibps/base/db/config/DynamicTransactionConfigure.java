/*
 * Active only when com.lc.db.datasources.dynamic.transaction.enabled is exactly true. Transactions
 * then run on a DynamicDataSourceTransactionManager over the DynamicDataSource, wrapped in a
 * TransactionTemplate. TransactionConfigure covers the false case, so when the property is unset,
 * neither class registers these beans.
 */
package com.lc.ibps.base.db.config;

import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.db.transaction.DynamicDataSourceTransactionManager;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.datasources.dynamic.transaction", name = "enabled", havingValue = "true", matchIfMissing = false)
public class DynamicTransactionConfigure {
	@Bean
	public TransactionTemplate transactionTemplate(DynamicDataSourceTransactionManager transactionManager) {
		return new TransactionTemplate(transactionManager);
	}
	
	@Bean
	public DynamicDataSourceTransactionManager transactionManager(DynamicDataSource dataSource) {
		return new DynamicDataSourceTransactionManager(dataSource);
	}
}
