/*
 * Binds properties under com.lc.db.datasources.platform onto the fields inherited from
 * DataSourceConfig, as a Spring configuration bean.
 */
package com.lc.ibps.base.db.config;

import com.lc.ibps.base.datasource.config.DataSourceConfig;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.context.annotation.Configuration;

@Configuration
@ConfigurationProperties(prefix = "com.lc.db.datasources.platform")
public class DataSourcePlatformConfig extends DataSourceConfig {

}
