/*
 * Pages a query for MySQL by adding a LIMIT clause built by getLimitStringOnly. The clause goes at
 * the end of the SQL, or in place of a {{pageSqlEnd}} template marker when the SQL carries one.
 * Columns or literal values are wrapped in DATE_FORMAT for date formatting.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

/**
 * MySQL方言实现。
 *
 */
public class MySQLDialect extends Dialect {

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		String pageSql=getLimitStringOnly(offset, offsetPlaceholder, limit, limitPlaceholder);
		// Only the end marker decides template mode; any {{pageSqlStart}} marker is then replaced
		// by an empty string, since MySQL needs nothing in front of the query.
		Map<String, String> allMap = StringFormater.transferKeyAndToReplace(sql, "\\{\\{(pageSqlEnd)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			//替换分页模板
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("pageSqlStart", "");
			valueMap.put("pageSqlEnd", pageSql);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}
		 
		return StringUtil.build(sql,pageSql);
	}
	
	@Override
	public String getLimitStringOnly(int offset, String offsetPlaceholder, int limit, String limitPlaceholder){
		StringBuilder pageSql = new StringBuilder();
		// With offset 0 the clause is just " limit 10"; with offset 20 and placeholders "20" and
		// "10" it becomes " limit 20,10", MySQL's offset-first form.
		if (offset > 0) {
			pageSql.append(" limit ").append(offsetPlaceholder).append(",").append(limitPlaceholder);
		} else {
			pageSql.append(" limit ").append(limitPlaceholder);
		}
		return pageSql.toString();
	}
	
	
	@Override
	public String getDateFieldFormatString(String field,String format) {
		// A blank format returns the field unchanged, so callers can pass columns through without
		// a date format.
		if(StringUtil.isBlank(format))return field;
		StringBuffer buffer =new StringBuffer();
		buffer.append("DATE_FORMAT(").append(field).append(",'").append(format).append("')");
		return buffer.toString();
	}

	@Override
	public String getDateValueFormatString(String value, String format) {
		if(StringUtil.isBlank(format))return value;
		StringBuffer buffer =new StringBuffer();
		buffer.append("DATE_FORMAT('").append(value).append("','").append(format).append("')");
		return buffer.toString();
	}
}
