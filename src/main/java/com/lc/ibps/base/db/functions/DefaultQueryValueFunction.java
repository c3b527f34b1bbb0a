/*
 * Identity implementation: every overload returns the parameter string unchanged and ignores the
 * date format or parameter map.
 */
package com.lc.ibps.base.db.functions;

import java.util.Map;

/**
 * 参数值原样返回。
 */
public class DefaultQueryValueFunction implements QueryValueFunction {

	@Override
	public Object executeOfRealValue(String paramValue, String datefmt) {
		return paramValue;
	}

	@Override
	public Object execute(String paramValue, String datefmt) {
		return paramValue;
	}

	@Override
	public Object executeOfRealValue(String paramValue, Map<String, Object> param) {
		return paramValue;
	}

	@Override
	public Object execute(String paramValue, Map<String, Object> param) {
		return paramValue;
	}
}
