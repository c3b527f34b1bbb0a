/*
 * Prepares a query value for pattern matching: execute puts "%" after the value, while
 * executeOfRealValue returns it unchanged. The map-based overloads return null.
 */
package com.lc.ibps.base.db.functions;

import com.lc.ibps.base.core.util.string.StringUtil;

import java.util.Map;

public class RightLikeQueryValueFunction implements QueryValueFunction {

    @Override
    public Object executeOfRealValue(String paramValue, String datefmt) {
        return paramValue;
    }

    @Override
    public Object execute(String paramValue, String datefmt) {
        // For "abc" the arguments are "abc" then "%", so the wildcard sits only at the end.
        return StringUtil.build(paramValue, "%");
    }

    @Override
    public Object executeOfRealValue(String paramValue, Map<String, Object> param) {
        return null;
    }

    @Override
    public Object execute(String paramValue, Map<String, Object> param) {
        return null;
    }
}
