/*
 * Pages Oracle queries by nesting them in ROWNUM subqueries. With no offset the query is wrapped
 * once and cut at rownum <= limit; with an offset, an inner layer numbers the rows as rownum_ and
 * an outer filter keeps the wanted range. A trailing FOR UPDATE is cut off first and put back
 * after paging. When the SQL holds {{pageSqlEnd}}, the start and end fragments replace the markers
 * instead of surrounding the whole statement.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;

import java.util.HashMap;
import java.util.Map;

/**
 * Oracle的方言实现。
 *
 */
public class OracleDialect extends Dialect {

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
		sql = sql.trim();
		boolean isForUpdate = false;
		if (sql.toLowerCase().endsWith(" for update")) {
			// 11 is the length of " for update", so only that suffix is removed from the trimmed
			// query.
			sql = sql.substring(0, sql.length() - 11);
			isForUpdate = true;
		}
		String pageSqlStart="";
		String pageSqlEnd="";
		if (offset > 0) {
			pageSqlStart="select * from ( select row_.*, rownum rownum_ from ( ";
		} else {
			pageSqlStart="select * from ( ";
		}
		if (offset > 0) {
			// Here both placeholders must be numeric strings, or parseInt throws, because the
			// upper bound is computed: offset "20" and limit "10" give rownum_ <= 30 and rownum_ >
			// 20, rows 21 to 30.
			int end=Integer.parseInt(offsetPlaceholder) + Integer.parseInt(limitPlaceholder);
			pageSqlEnd=StringUtil.build(" ) row_ ) where rownum_ <= ",
					end,
					" and rownum_ > ", offsetPlaceholder);
		} else {
			pageSqlEnd=StringUtil.build(" ) where rownum <= ", limitPlaceholder);
		}
		//替换分页模板
		Map<String, String> allMap = StringFormater.transferKeyAndToReplace(sql, "\\{\\{(pageSqlEnd)\\}\\}");
		if(BeanUtils.isNotEmpty(allMap)){
			Map<String, String> valueMap = new HashMap<String, String>();
			valueMap.put("pageSqlStart", pageSqlStart);
			valueMap.put("pageSqlEnd", pageSqlEnd);
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
			sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
			if(isForUpdate){
				sql = StringUtil.build(sql, " for update");
			}
			return sql;
		}

		// Without markers the start fragment goes before the whole query and the end fragment
		// after it; the extra 100 characters of capacity leave room for both.
		StringBuffer pagingSelect = new StringBuffer(sql.length() + 100);
		pagingSelect.append(pageSqlStart);
		pagingSelect.append(sql);
		pagingSelect.append(pageSqlEnd);
		if (isForUpdate) {
			pagingSelect.append(" for update");
		}
		return pagingSelect.toString();
	}

	@Override
	public String getDateFieldFormatString(String field, String format) {
		if(StringUtil.isBlank(format)) return field;
		StringBuffer buffer =new StringBuffer();
		buffer.append("TO_DATE(").append(field).append(",'").append(format).append("')");
		return buffer.toString();
	}

	@Override
	public String getDateValueFormatString(String value, String format) {
		if(StringUtil.isBlank(format))return value;
		StringBuffer buffer =new StringBuffer();
		buffer.append("TO_DATE('").append(value).append("','").append(format).append("')");
		return buffer.toString();
	}


}
