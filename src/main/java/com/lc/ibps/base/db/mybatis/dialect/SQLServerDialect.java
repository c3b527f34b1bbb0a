/*
 * Pages SQL Server queries with TOP only: a positive offset is rejected, matching
 * supportsLimitOffset, and " top N" is added after the first select or select distinct. With the
 * optimize property on and a {{pageSqlStart}} marker present, TOP is added to each select that
 * follows such a marker and both markers are blanked. Otherwise TOP goes after the first select,
 * with markers removed first when the property is off. Date formatting uses CONVERT to
 * varchar(100).
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.IDialect;

import java.util.HashMap;
import java.util.Map;

/**
 * Mybatis 的sql server 的方言实现。
 *
 */
public class SQLServerDialect extends Dialect {

	@Override
	public boolean supportsLimitOffset() {
		return false;
	}

	@Override
	public boolean supportsLimit() {
		return true;
	}

	static int getAfterSelectInsertPoint(String sql) {
		// Both searches ignore case; when the first select begins select distinct the indexes
		// coincide and TOP goes after 15 characters, so "select distinct a from t" becomes "select
		// distinct top 10 a from t", otherwise after 6.
		int selectIndex = sql.toLowerCase().indexOf("select");
		final int selectDistinctIndex = sql.toLowerCase().indexOf("select distinct");
		return selectIndex + (selectDistinctIndex == selectIndex ? 15 : 6);
	}

	@Override
	public String getLimitString(String sql, int offset, int limit) {
		// The null placeholders are never read here, since only limit is written into the SQL.
		return getLimitString(sql, offset, null, limit, null);
	}

	@Override
	public String getLimitString(String sql, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		// Any positive offset throws UnsupportedOperationException, so only first pages can be
		// built: offset 0 and limit 10 give the first 10 rows.
		if (offset > 0) {
			throw new UnsupportedOperationException("sql server has no offset");
		}
		
		boolean mssqlPageOptimizeOpen = AppUtil.getProperty("db.mssql.page.optimize.open", Boolean.class, false);
		if(mssqlPageOptimizeOpen) {
			String pageSqlStart = "";
			String pageSqlEnd="";
			String topSql= " top " + limit;
			StringBuffer sqlBuffer = new StringBuffer(sql);
			
			//替换分页模板
			Map<String, String> allMap = StringFormater.transferKeyAndToReplace(sql, "\\{\\{(pageSqlStart)\\}\\}");
			if(BeanUtils.isNotEmpty(allMap)){
				//解决多条select情况时，select语句添加top
				Map<String, String> selectMap = StringFormater.transferKeyAndToReplace(sql, "\\{\\{(pageSqlStart)\\}\\}(.?)((?i)select)");
				for(String key : selectMap.keySet()) {
					selectMap.put(key, key+topSql);
				}
				sql = StringFormater.replaceByMap(sql, selectMap, "\\{\\{(pageSqlStart)\\}\\}(.?)((?i)select)");
				
				Map<String, String> valueMap = new HashMap<String, String>();
				valueMap.put("pageSqlStart", pageSqlStart);
				valueMap.put("pageSqlEnd", pageSqlEnd);
				sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlStart)\\}\\}");
				sql = StringFormater.replaceByMap(sql, valueMap, "\\{\\{(pageSqlEnd)\\}\\}");
				
				return sql;
			}
			
			// The insert point is computed on the original SQL, which matches the buffer because
			// nothing was changed on this branch.
			return sqlBuffer.insert(getAfterSelectInsertPoint(sql), topSql).toString();
		} else {
			sql = IDialect.replacePageSqlKey(sql);
			// The insert point is computed after the markers are removed, so it matches the text
			// being edited; the 8 extra characters of capacity fit " top " and a three-digit
			// limit, and longer values just grow the buffer.
			return new StringBuffer(sql.length() + 8).append(sql).insert(getAfterSelectInsertPoint(sql), " top " + limit).toString();
		}
	}

	@Override
	public String getDateFieldFormatString(String field,String format) {
		if(StringUtil.isBlank(format))return field;
		StringBuffer buffer =new StringBuffer();
		buffer.append("CONVERT(").append("varchar(100)").append(",").append(field).append(",'").append(format).append("')");
		return buffer.toString();
	}

	@Override
	public String getDateValueFormatString(String value,String format) {
		if(StringUtil.isBlank(format))return value;
		StringBuffer buffer =new StringBuffer();
		buffer.append("CONVERT(").append("varchar(100)").append(",'").append(value).append("','").append(format).append("')");
		return buffer.toString();
	}

}
