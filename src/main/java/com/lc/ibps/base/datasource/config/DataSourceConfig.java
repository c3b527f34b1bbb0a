/*
 * Holds the JDBC driver class, URL and credentials that the DynamicDataSource constructor reads to
 * build the platform connection pool.
 */
package com.lc.ibps.base.datasource.config;

/**
 * 数据源配置。
 */
public class DataSourceConfig {

	private String driverClassName;
	private String url;
	private String username;
	private String password;

	public String getDriverClassName() {
		return driverClassName;
	}

	public void setDriverClassName(String driverClassName) {
		this.driverClassName = driverClassName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
