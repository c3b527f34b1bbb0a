/*
 * Turns a query operation type into the pieces of a bound condition. The parameter name gets a
 * begin_ or end_ prefix for some types and a random suffix for multi-value types. The type also
 * selects the comparison operator and the conversion of the bound value. Operators and value
 * converters come from rule maps in DbQueryRuleUtil. Types missing from those maps fall back to
 * EQUAL and to a new DefaultQueryValueFunction.
 */
package com.lc.ibps.base.db.util;

import cn.hutool.core.util.RandomUtil;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.QueryOperation;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.functions.DefaultQueryValueFunction;
import com.lc.ibps.base.db.functions.QueryValueFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询参数与实际查询时转换关系的相关方法。</br>
 * 不同的查询（所使用的数据库不同），可以通过扩展Function的方式实现不同的转换。
 *
 */
public class DbQueryUtil {

	/**
	 * 查询时的参数名称的处理，一般用在like、between等语句时，需要在传进的参数名称上进行处理。
	 *
	 * @param type
	 *            查询类型
	 *
	 * @see QueryOperation
	 *
	 * @param paramName
	 *            查询绑定的参数变量名
	 *
	 * @return 处理后的参数变量名
	 *
	 */
	public static String getField(String type, String paramName) {
		// Only the text after the first dot is kept, so t.name becomes name. A name without a dot
		// passes through unchanged.
		paramName = paramName.indexOf(".") > -1 ? paramName.substring(paramName.indexOf(".") + 1) : paramName;
		// Types in this group and the third group get the begin_ prefix, and those in the second
		// and fourth groups get the end_ prefix. For name these give begin_name and end_name.
		if (QueryOperation.LLS.operation().equals(type) || QueryOperation.NLS.operation().equals(type) ||
			QueryOperation.DBLS.operation().equals(type) || QueryOperation.BDLS.operation().equals(type) ||
			QueryOperation.FTLS.operation().equals(type) || QueryOperation.SNLS.operation().equals(type) ||
			QueryOperation.DLS.operation().equals(type)) {
			return StringUtil.build("begin_", paramName);
		} else if (QueryOperation.LGT.operation().equals(type) || QueryOperation.NGT.operation().equals(type) ||
			QueryOperation.DBGT.operation().equals(type) || QueryOperation.BDGT.operation().equals(type) ||
			QueryOperation.FTGT.operation().equals(type) || QueryOperation.SNGT.operation().equals(type) ||
			QueryOperation.DGT.operation().equals(type)) {
			return StringUtil.build("end_", paramName);
		} else if (QueryOperation.LL.operation().equals(type) || QueryOperation.NL.operation().equals(type) ||
				QueryOperation.DBL.operation().equals(type) || QueryOperation.BDL.operation().equals(type) ||
				QueryOperation.FTL.operation().equals(type) || QueryOperation.SNL.operation().equals(type) ||
				QueryOperation.DL.operation().equals(type)) {
			return StringUtil.build("begin_", paramName);
		} else if (QueryOperation.LG.operation().equals(type) || QueryOperation.NG.operation().equals(type) ||
				QueryOperation.DBG.operation().equals(type) || QueryOperation.BDG.operation().equals(type) ||
				QueryOperation.FTG.operation().equals(type) || QueryOperation.SNG.operation().equals(type) ||
				QueryOperation.DG.operation().equals(type)) {
			return StringUtil.build("end_", paramName);
		}

		// Types in none of the four groups go to the multi-value check, which returns the name
		// unchanged for any other type.
		return getMultipleValueField(type, paramName);
	}

	/**
	 * 值处理，同一名称的参数变量名，为了能够多次使用，必须要给变量名赋予一个新的名称，不然将会抛出异常。
	 *
	 * @param type
	 *            查询类型
	 *
	 * @see QueryOperation
	 *
	 * @param paramName
	 *            查询参数变量名
	 *
	 * @return 处理后的参数变量名
	 *
	 */
	public static String getMultipleValueField(String type, String paramName) {
		if (QueryOperation.SMV.operation().equals(type) || QueryOperation.SLMV.operation().equals(type) ||
				QueryOperation.SLLMV.operation().equals(type) || QueryOperation.SLRMV.operation().equals(type) ||
				QueryOperation.LMV.operation().equals(type) || QueryOperation.NMV.operation().equals(type) ||
				QueryOperation.DBMV.operation().equals(type) || QueryOperation.BDMV.operation().equals(type) ||
				QueryOperation.FTMV.operation().equals(type) || QueryOperation.SNMV.operation().equals(type) ||
				QueryOperation.DMV.operation().equals(type)) {
			// A five-digit random number from hutool's RandomUtil is appended, for example
			// name_48213. Each call therefore yields a new parameter name for the same field.
			return StringUtil.build(paramName, "_",  RandomUtil.randomInt(10000, 99999));
		}
		return paramName;
	}

	/**
	 * 获取对应的比较符
	 *
	 * @param type
	 *            查询类型
	 *
	 * @see QueryOperation
	 *
	 * @return 通过查询类型获取到对应的比较符号。
	 *
	 * @see QueryOP
	 */
	public static QueryOP getCompare(String type) {
		// Types without a rule compare with EQUAL.
		return DbQueryRuleUtil.getQueryOperationRules().getOrDefault(type, QueryOP.EQUAL);
	}


	/**
	 * 绑定值处理
	 * @param type 	查询类型
	 * @param paramValue	查询时传进的参数值
	 *
	 * @return 按查询类型转换后的值
	 *
	 * @see QueryValueFunction
	 */
	public static Object getObjValue(String type, String paramValue) {
		// No date format is given, so the converter receives null for it.
		return getObjValue(type, paramValue, null);
	}
	
	public static Object getObjValue(String type, String paramValue,String datefmt) {
		// The converter is looked up by type. For an unmapped type, a fresh
		// DefaultQueryValueFunction is built on each call.
		return DbQueryRuleUtil.getQueryValueRules().getOrDefault(type, new DefaultQueryValueFunction()).execute(paramValue,datefmt);
	}
	
	public static Object getRealObjValue(String type, String paramValue,String datefmt) {
		// Same lookup as getObjValue, but calls executeOfRealValue instead of execute.
		return DbQueryRuleUtil.getQueryValueRules().getOrDefault(type, new DefaultQueryValueFunction()).executeOfRealValue(paramValue,datefmt);
	}
	
	public static Object getObjValue(String type, String paramValue,String datefmt, Boolean isSame) {
		// The format and the flag reach the converter in one map under the keys datefmt and
		// isSame, through the map-taking overload of execute.
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("datefmt", datefmt);
		param.put("isSame", isSame);
		return DbQueryRuleUtil.getQueryValueRules().getOrDefault(type, new DefaultQueryValueFunction()).execute(paramValue,param);
	}
	
	public static Object getRealObjValue(String type, String paramValue,String datefmt, Boolean isSame) {
		// Same packing as the getObjValue overload above, passed to executeOfRealValue instead.
		Map<String, Object> param=new HashMap<String, Object>();
		param.put("datefmt", datefmt);
		param.put("isSame", isSame);
		return DbQueryRuleUtil.getQueryValueRules().getOrDefault(type, new DefaultQueryValueFunction()).executeOfRealValue(paramValue,param);
	}
}
