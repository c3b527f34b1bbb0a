/*
 * Converts a raw query parameter string into the value a query uses, taking either a date format
 * or the full parameter map as context.
 */
package com.lc.ibps.base.db.functions;

import java.util.Map;

/**
 * 查询参数值的转换。
 */
public interface QueryValueFunction {

	/**
	 * @return 实际的参数值
	 */
	Object executeOfRealValue(String paramValue, String datefmt);

	/**
	 * @return 绑定到查询的参数值
	 */
	Object execute(String paramValue, String datefmt);

	Object executeOfRealValue(String paramValue, Map<String, Object> param);

	Object execute(String paramValue, Map<String, Object> param);
}
