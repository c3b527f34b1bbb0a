/*
 * Pages PostgreSQL queries with a LIMIT/OFFSET clause from getLimitStringOnly. The clause is
 * appended to the SQL, or substituted for a {{pageSqlEnd}} marker, in which case a
 * {{pageSqlStart}} marker is replaced by an empty string. Date formatting wraps columns or quoted
 * values in TO_TIMESTAMP.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

/**
 * Postgre的方言实现。
 *
 */
public class PostgreSQLDialect extends Dialect {

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		String pageSqlStart="";
		String pageSqlEnd = getLimitStringOnly(offset, offsetPlaceholder, limit, limitPlaceholder);
		//替换分页模板
		Map<String, String> allMap = StringFormater.transferKeyAndToReplace(sql, "\\{\\{(pageSqlEnd)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			return sql;
		}
		// Without a template marker the clause is appended directly after the query text.
		return new StringBuffer(sql).append(pageSqlEnd).toString();
	}
	
	@Override
	public String getLimitStringOnly(int offset, String offsetPlaceholder, int limit, String limitPlaceholder){
		String pageSqlEnd = null;
		// The limit comes first here: offset 20 with placeholders "20" and "10" yields " limit 10
		// offset 20", while offset 0 yields " limit 10" and ignores the offset placeholder.
		if (offset > 0) {
			pageSqlEnd = StringUtil.build(" limit ", limitPlaceholder, " offset ", offsetPlaceholder);
		} else {
			pageSqlEnd = StringUtil.build(" limit ", limitPlaceholder);
		}
		return pageSqlEnd;
	}
	
	@Override
	public String getDateFieldFormatString(String field, String format) {
		if(StringUtil.isBlank(format)) return field;
		StringBuffer buffer =new StringBuffer();
		buffer.append("TO_TIMESTAMP(").append(field).append(",'").append(format).append("')");
		return buffer.toString();
	}


	@Override
	public String getDateValueFormatString(String value, String format) {
		// A blank format returns the value exactly as passed, with no quotes and no conversion.
		if(StringUtil.isBlank(format))return value;
		StringBuffer buffer =new StringBuffer();
		buffer.append("TO_TIMESTAMP('").append(value).append("','").append(format).append("')");
		return buffer.toString();
	}
}
