/*
 * Parses one query value into a date through DateUtil.parseWithoutYear, either with just a format
 * or with a format and isSame flag read from a parameter map. The real-value and query-value
 * variants return the same result.
 */
package com.lc.ibps.base.db.functions;

import com.lc.ibps.base.core.util.time.DateUtil;

import java.util.Map;

/**
 * 解析日期参数值
 */
public class DateQueryValueFunction implements QueryValueFunction {

    @Override
    public Object executeOfRealValue(String paramValue, String datefmt) {
        return DateUtil.parseWithoutYear(paramValue, datefmt);
    }

    @Override
    public Object execute(String paramValue, String datefmt) {
        return DateUtil.parseWithoutYear(paramValue, datefmt);
    }

    @Override
    public Object executeOfRealValue(String paramValue, Map<String, Object> param) {
        // param must be non-null. A missing key yields null, and a value of another type fails the
        // cast with ClassCastException.
        String datefmt = (String)param.get("datefmt");
        Boolean isSame = (Boolean)param.get("isSame");
        return DateUtil.parseWithoutYear(paramValue, datefmt, isSame);
    }

    @Override
    public Object execute(String paramValue, Map<String, Object> param) {
        String datefmt = (String)param.get("datefmt");
        Boolean isSame = (Boolean)param.get("isSame");
        return DateUtil.parseWithoutYear(paramValue, datefmt, isSame);
    }
}
