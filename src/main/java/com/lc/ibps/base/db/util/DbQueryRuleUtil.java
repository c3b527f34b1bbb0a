/*
 * Builds two fixed lookup tables from query type codes: one to the comparison operator used in SQL
 * and one to the function that converts the parameter value. A static block fills both once when
 * the class loads; the getters hand out the same maps.
 */
package com.lc.ibps.base.db.util;

import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.api.base.query.QueryOperation;
import com.lc.ibps.base.db.functions.DateBetweenQueryValueFunction;
import com.lc.ibps.base.db.functions.DateQueryValueFunction;
import com.lc.ibps.base.db.functions.LeftLikeQueryValueFunction;
import com.lc.ibps.base.db.functions.LikeQueryValueFunction;
import com.lc.ibps.base.db.functions.QueryValueFunction;
import com.lc.ibps.base.db.functions.RightLikeQueryValueFunction;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询类型与比较符、参数值转换的对应规则。
 */
public class DbQueryRuleUtil {

	/**
	 * Value-type prefixes. Each one is joined with the suffixes below, so "N" yields "NL", "NLS",
	 * "NG", "NGT" and "NMV".
	 */
	private static final String[] VALUE_TYPES = { "L", "N", "DB", "BD", "FT", "SN", "D" };

	/**
	 * The like, multi-value and date-range codes are added first, then the comparison codes
	 * generated from VALUE_TYPES.
	 */
	private static final Map<String, QueryOP> QUERY_OPERATION_RULES = new HashMap<String, QueryOP>();

	/**
	 * Only the like variants and the date codes get a conversion; codes with no entry have no
	 * conversion function here.
	 */
	private static final Map<String, QueryValueFunction> QUERY_VALUE_RULES = new HashMap<String, QueryValueFunction>();

	static {
		QUERY_OPERATION_RULES.put(QueryOperation.SL.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.SLL.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.SLR.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.SMV.operation(), QueryOP.IN);
		QUERY_OPERATION_RULES.put(QueryOperation.SLMV.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.SLLMV.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.SLRMV.operation(), QueryOP.LIKE);
		QUERY_OPERATION_RULES.put(QueryOperation.DR.operation(), QueryOP.BETWEEN);
		for (String type : VALUE_TYPES) {
			// Suffix L maps to GREAT, LS to GREAT_EQUAL, G to LESS_EQUAL, GT to LESS and MV to IN,
			// for every prefix.
			QUERY_OPERATION_RULES.put(type + "L", QueryOP.GREAT);
			QUERY_OPERATION_RULES.put(type + "LS", QueryOP.GREAT_EQUAL);
			QUERY_OPERATION_RULES.put(type + "G", QueryOP.LESS_EQUAL);
			QUERY_OPERATION_RULES.put(type + "GT", QueryOP.LESS);
			QUERY_OPERATION_RULES.put(type + "MV", QueryOP.IN);
		}

		QUERY_VALUE_RULES.put(QueryOperation.SL.operation(), new LikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.SLL.operation(), new LeftLikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.SLR.operation(), new RightLikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.SLMV.operation(), new LikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.SLLMV.operation(), new LeftLikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.SLRMV.operation(), new RightLikeQueryValueFunction());
		QUERY_VALUE_RULES.put(QueryOperation.DR.operation(), new DateBetweenQueryValueFunction());
		// Registers the date conversion for the D operation code alone and with each comparison
		// suffix; each key gets its own function instance.
		for (String suffix : new String[] { "", "L", "LS", "G", "GT", "MV" }) {
			QUERY_VALUE_RULES.put(QueryOperation.D.operation() + suffix, new DateQueryValueFunction());
		}
	}

	/**
	 * @return 查询类型 -> 比较符
	 */
	public static Map<String, QueryOP> getQueryOperationRules() {
		// The map itself is returned, not a copy, so any change a caller makes is seen by every
		// later lookup.
		return QUERY_OPERATION_RULES;
	}

	/**
	 * @return 查询类型 -> 参数值转换
	 */
	public static Map<String, QueryValueFunction> getQueryValueRules() {
		return QUERY_VALUE_RULES;
	}
}
