/*
 * Registers a plain DataSourceTransactionManager over the DynamicDataSource, plus a
 * TransactionTemplate using it, only when the dynamic transaction property is exactly false. When
 * the property is unset, neither this class nor DynamicTransactionConfigure defines these beans.
 */
package com.lc.ibps.base.db.config;

import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;

import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.jdbc.datasource.DataSourceTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.datasources.dynamic.transaction", name = "enabled", havingValue = "false", matchIfMissing = false)
public class TransactionConfigure {
	/**
	 * The template runs its callbacks in transactions managed by the DataSourceTransactionManager
	 * defined below.
	 */
	@Bean
	public TransactionTemplate transactionTemplate(DataSourceTransactionManager transactionManager) {
		return new TransactionTemplate(transactionManager);
	}
	
	@Bean
	public DataSourceTransactionManager transactionManager(DynamicDataSource dataSource) {
		return new DataSourceTransactionManager(dataSource);
	}
}
