/*
 * Holds database-related switches and one regex pattern read from Spring properties. Each value
 * has a default and is exposed only through a read-only getter.
 */
package com.lc.ibps.base.db.config;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.context.annotation.Configuration;

@Configuration
public class DatabaseCommonConfig {
	private static final String SPECIAL_SPACE = "[\\s`~!#$^&*|\\[\\]'+<>=?!/\\\\]";
	
	/**
	 * Defaults to true when the property is absent, while the next three flags default to false.
	 */
	@Value("${special.enable:true}")
	private boolean specialEnable;
	@Value("${special.value.enable:false}")
	private boolean specialValueEnable;
	@Value("${expression.special.exception:false}")
	private boolean expressionSpecialException;
	@Value("${escape.enable:false}")
	private boolean escapeEnable;
	@Value("${expression.special:[\\s`~!#$^&*|\\[\\]'+<>=?!/\\\\]}")
	private String expressionSpecial = SPECIAL_SPACE;
	
	/**
	 * 是否启用 JSqlParser 的 count 语句优化
	 */
	@Value("${com.lc.db.mybatis.jsql.count.optimize.enabled:true}")
	private boolean jsqlOptimizeEnabled;

	public boolean isSpecialEnable() {
		return specialEnable;
	}

	public boolean isSpecialValueEnable() {
		return specialValueEnable;
	}

	public boolean isExpressionSpecialException() {
		return expressionSpecialException;
	}

	public boolean isEscapeEnable() {
		return escapeEnable;
	}

	public String getExpressionSpecial() {
		return expressionSpecial;
	}

	public boolean isJsqlOptimizeEnabled() {
		return jsqlOptimizeEnabled;
	}
}
