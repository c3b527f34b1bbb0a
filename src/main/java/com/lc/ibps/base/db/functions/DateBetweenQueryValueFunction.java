/*
 * Turns a comma-separated pair of date strings into a list of Dates for range queries. The first
 * value is parsed with a false flag and the second with a true flag, and both execute variants
 * return the same list.
 */
package com.lc.ibps.base.db.functions;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.core.util.time.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 要求参数值必须是 xx,xx
 * 如"2020-01,2020-05"
 */
public class DateBetweenQueryValueFunction implements QueryValueFunction {

    @Override
    public Object executeOfRealValue(String paramValue, String datefmt) {
        return toList(paramValue, datefmt);
    }

    @Override
    public Object execute(String paramValue, String datefmt) {
        return toList(paramValue, datefmt);
    }

    private List<Date> toList(String paramValue, String datefmt) {
        List<Date> result = new ArrayList<>();
        // Null or blank input gives an empty list rather than null.
        if (StringUtil.isBlank(paramValue)) {
            return result;
        }
        // Text after a second comma is ignored; only the first two pieces are read.
        String[] valueArray = paramValue.split(",");
        try {
            String value1 = valueArray[0];
            result.add(DateUtil.parseWithoutYear(value1, datefmt, false));
            String value2 = valueArray[1];
            result.add(DateUtil.parseWithoutYear(value2, datefmt, true));
        } catch (Exception e) {}
        return result;
    }

    @Override
    public Object executeOfRealValue(String paramValue, Map<String, Object> param) {
        // Callers that pass a parameter map get null from this class.
        return null;
    }

    @Override
    public Object execute(String paramValue, Map<String, Object> param) {
        return null;
    }
}
