/*
 * Routes each connection request to a pool chosen by the alias stored for the current thread. The
 * constructor builds one Druid pool from the platform settings and attaches the stat filter. It
 * registers that pool under DEFAULT_ALIAS both as a target and as the fallback. getDataSource
 * reads aliases from the same map, and destroy closes the platform pool when the container shuts
 * down.
 */
package com.lc.ibps.base.datasource.dynamic;

import com.alibaba.druid.filter.Filter;
import com.alibaba.druid.filter.stat.StatFilter;
import com.alibaba.druid.pool.DruidDataSource;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.config.DataSourceConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.sql.DataSource;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.jdbc.datasource.lookup.AbstractRoutingDataSource;
import org.springframework.stereotype.Component;

/**
 * 动态数据源：按 {@link DbContextHolder} 中的别名路由，默认为平台数据源（Druid 连接池）。
 */
@Component("dataSourceDef")
public class DynamicDataSource extends AbstractRoutingDataSource implements DisposableBean {

	public static final String DEFAULT_ALIAS = "dataSourceDefault";

	/**
	 * Maps each alias to its pool; it is passed to setTargetDataSources and also read directly by
	 * getDataSource.
	 */
	private final Map<Object, Object> dataSources = new HashMap<Object, Object>();

	public DynamicDataSource(DataSourceConfig platformConfig, @Qualifier("stat-filter") StatFilter statFilter) {
		DruidDataSource dataSource = new DruidDataSource();
		dataSource.setDriverClassName(platformConfig.getDriverClassName());
		dataSource.setUrl(platformConfig.getUrl());
		dataSource.setUsername(platformConfig.getUsername());
		dataSource.setPassword(platformConfig.getPassword());
		List<Filter> filters = new ArrayList<Filter>();
		filters.add(statFilter);
		dataSource.setProxyFilters(filters);
		dataSources.put(DEFAULT_ALIAS, dataSource);
		// Spring resolves these targets in afterPropertiesSet, and getResolvedDataSources draws
		// its entries from that step.
		setTargetDataSources(dataSources);
		setDefaultTargetDataSource(dataSource);
	}

	@Override
	protected Object determineCurrentLookupKey() {
		// A null key, as on a thread that never set an alias, selects the default target.
		return DbContextHolder.getDataSource();
	}

	/**
	 * @return 别名对应的数据源，别名为空时为平台数据源
	 */
	public DataSource getDataSource(String alias) {
		// An alias that is not in the map gives null.
		return (DataSource) dataSources.get(StringUtil.isBlank(alias) ? DEFAULT_ALIAS : alias);
	}

	/**
	 * 容器关闭时关闭连接池
	 */
	@Override
	public void destroy() {
		((DruidDataSource) dataSources.get(DEFAULT_ALIAS)).close();
	}
}
