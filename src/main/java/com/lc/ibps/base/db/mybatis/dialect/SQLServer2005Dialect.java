/*
 * Pages SQL Server queries with ROW_NUMBER(). The ORDER BY after the last closing parenthesis
 * drives ROW_NUMBER() OVER (...), the query body after its leading select becomes the inner column
 * list, and an outer SELECT keeps rows whose __row_number__ lies between offset+1 and
 * offset+limit. The placeholders are ignored; offset and limit are written in as numbers. A
 * property chooses between two close builders that differ in when template markers are removed and
 * in how a select distinct query with its own ORDER BY is wrapped. Both first lowercase the
 * select, distinct and order by keywords so later plain-text searches find them, and add TOP 100
 * PERCENT to distinct subqueries that sort.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringFormater;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.framework.table.IDialect;

import java.util.Map;

/**
 * sql server 的方言实现
 * <pre>
 * 1. 得到了最后一个 ) 号的位置，作为分析order by 的起始开始位置
 * 2. 得到order by 的位置处，并获取所有排序的信息到一变量ORDERBY中
 * 3. 将原语句作为子查询，按 ROW_NUMBER() OVER (ORDERBY) 生成的 __row_number__ 取分页区间
 * </pre>
 *
 */
public class SQLServer2005Dialect extends Dialect {

	@Override
	public boolean supportsLimit() {
		return true;
	}

	@Override
	public boolean supportsLimitOffset() {
		return true;
	}

	@Override
	public String getLimitString(String querySqlString, int offset, String offsetPlaceholder, int limit, String limitPlaceholder) {
		return transferSql(querySqlString, offset, limit);
	}
	
	protected String transferSql(String sql, int offset, int limit) {
		
		// The property db.mssql.page.optimize.open defaults to false when unset, which selects
		// transferOriginSql.
		boolean mssqlPageOptimizeOpen = AppUtil.getProperty("db.mssql.page.optimize.open", Boolean.class, false);
		if(mssqlPageOptimizeOpen) {
			return transferOptimizeSql(sql, offset, limit);
		} else {
			// On the default path the page template markers are removed before the ORDER BY is
			// searched for.
			sql = IDialect.replacePageSqlKey(sql);
			return transferOriginSql(sql, offset, limit);
		}
	}
	
	/**
	 * 优化模式下的分页sql转换，先取出排序部分再替换分页模板标记
	 */
	private String transferOptimizeSql(String sql, int offset, int limit) {
		StringBuffer result = new StringBuffer();
		StringBuffer pagingBuilder = new StringBuffer();
		
		// 将SQL中的select,distinct,order by关键字变成小写，作标记供后面处理使用
		sql = keywordsToLowerCase(sql);
		// The ORDER BY is located while markers are still in the text; markers are then removed
		// from both the extracted clause and the body.
		String orderby = IDialect.replacePageSqlKey(getOrderByPart(sql)); 								// 获取排序部分，包括order by 本身
		String distinctStr = "";
		sql = IDialect.replacePageSqlKey(sql).trim();
		sql = insertInternalTop(sql); 																	// 如果sql是select distinct,在order与by之间还有子sql,必须加上top关键字
		String sqlPartString=sql;
		if(sql.trim().startsWith("select")){
				// 6 and 15 are the lengths of "select" and "select distinct", so sqlPartString
				// starts right after the keyword; DISTINCT is put back in the outer SELECT through
				// distinctStr.
				int index = 6;
				if (sql.startsWith("select distinct")){ 
					distinctStr = "DISTINCT ";
					index = 15;
				}
				sqlPartString = sqlPartString.substring(index);
		}
		
		String betweenStart = "SELECT * FROM ( ";
		String select = "SELECT ";
		String top = "TOP 100 PERCENT ";
		String rowNumber = "ROW_NUMBER() OVER (";
		String as = "";
		String ttt = "";
		
		// For offset 20 and limit 10 the outer filter reads BETWEEN 21 AND 30, since ROW_NUMBER
		// counts from 1.
		StringBuffer betweenEnd = new StringBuffer(" ) query WHERE query.__row_number__ "
				+ "BETWEEN " + (offset + 1) + " AND " + (offset + limit) + " "
				+ "ORDER BY query.__row_number__");

		if (sql.startsWith("select distinct")) {
			// For a distinct query the inner ORDER BY is cut from the body so the body can serve
			// as the derived table ttt, where SQL Server rejects ORDER BY without TOP.
			int orderby2idx = sqlPartString.toLowerCase().indexOf("order by");
			if(orderby2idx != -1) {
				sqlPartString = ("SELECT DISTINCT " + sqlPartString.substring(0, orderby2idx));
				
				String tmp = "";
				orderby = orderby.toLowerCase();
				// The sort columns are rebuilt by splitting the text after "order by" on dots and
				// keeping the odd-indexed pieces, which drops a table alias: "order by t.name"
				// splits into " t" and "name", giving "ORDER BY name".
				String[] tmps = orderby.substring(8, orderby.length()).split("[.]");
				for(int ix=0; ix<tmps.length; ix++) {
					if(ix == 1 || ix%2 == 1) {
						tmp += (tmps[ix]+",");
					}
				}
				// If no odd-indexed piece exists, as when the clause has no dot, orderby becomes
				// empty and the CURRENT_TIMESTAMP fallback below applies.
				orderby = tmp.length() > 0 ? ("ORDER BY " + tmp.substring(0,tmp.length()-1)) : "";
			} else {
				sqlPartString = "SELECT "+ sqlPartString;
			}
			
			pagingBuilder.append(sqlPartString);
			// ROW_NUMBER() needs an ORDER BY, so CURRENT_TIMESTAMP serves as the sort key when the
			// query has none.
			if(StringUtil.isBlank(orderby)) orderby = "ORDER BY CURRENT_TIMESTAMP";
			as = ") as __row_number__, ttt.*, CURRENT_TIMESTAMP curTime from (";
			// The distinct form nests the body as derived table ttt, numbers its rows alongside
			// ttt.* and a curTime column, and applies the rebuilt ORDER BY after the ttt alias.
			ttt = ") ttt " + orderby+" ";
			
		} else {
			// For a non-distinct query the body, including its trailing ORDER BY, follows
			// ROW_NUMBER() directly, so __row_number__ becomes the first column; TOP 100 PERCENT
			// in the outer SELECT keeps that ORDER BY valid inside the subquery.
			pagingBuilder.append(sqlPartString);	
			if(StringUtil.isBlank(orderby)) orderby = "ORDER BY CURRENT_TIMESTAMP";
			as = ") as __row_number__, ";
		}
		
		result.append(betweenStart).append(select).append(distinctStr).append(top)
			  .append(rowNumber).append(orderby).append(as).append(pagingBuilder).append(ttt).append(betweenEnd);
		
		return result.toString();
	}
	
	/**
	 * 原始的分页sql转换：将原sql作为子查询，外层按 __row_number__ 取分页区间
	 */
	private String transferOriginSql(String sql, int offset, int limit) {
		StringBuffer result = new StringBuffer();
		StringBuffer pagingBuilder = new StringBuffer();
		
		// 将SQL中的select,distinct,order by关键字变成小写，作标记供后面处理使用
		sql = keywordsToLowerCase(sql).trim();
		String orderby = getOrderByPart(sql); 															// 获取排序部分，包括order by 本身
		String distinctStr = "";
		sql = insertInternalTop(sql); 																	// 如果sql是select distinct,在order与by之间还有子sql,必须加上top关键字
		String sqlPartString=sql;
		if(sql.trim().startsWith("select")){
			//如果sql中有select关键字
				int index = 6;
				if (sql.startsWith("select distinct")){ //排除mssql distinct的情况
					distinctStr = "DISTINCT ";
					index = 15;
				}
				sqlPartString = sqlPartString.substring(index);
		}
		String betweenStart = "SELECT * FROM ( ";
		String select = "SELECT ";
		String top = "TOP 100 PERCENT ";
		String rowNumber = "ROW_NUMBER() OVER (";
		String as = "";
		String ttt = "";
		
		StringBuffer betweenEnd = new StringBuffer(" ) query WHERE query.__row_number__ "
				+ "BETWEEN " + (offset + 1) + " AND " + (offset + limit) + " "
				+ "ORDER BY query.__row_number__");

		if (sql.startsWith("select distinct")) {
			//判断内层str中是否还有order by子句
			int orderby2idx = sqlPartString.toLowerCase().indexOf("order by");
			if(orderby2idx != -1) {
				sqlPartString = ("SELECT DISTINCT " + sqlPartString.substring(0, orderby2idx));
				
				String tmp = "";
				orderby = orderby.toLowerCase();
				String[] tmps = orderby.substring(8, orderby.length()).split("[.]");
				for(int ix=0; ix<tmps.length; ix++) {
					if(ix == 1 || ix%2 == 1) {
						tmp += (tmps[ix]+",");
					}
				}
				orderby = tmp.length() > 0 ? ("ORDER BY " + tmp.substring(0,tmp.length()-1)) : "";
				// On this path ttt also starts with ")" plus the first split piece, the text
				// between "order by" and the first dot, ahead of the ttt alias added below.
				ttt = ")" + tmps[0];
			} else {
				sqlPartString = "SELECT "+ sqlPartString;
			}
			pagingBuilder.append(sqlPartString);
			if(StringUtil.isBlank(orderby)) orderby = "ORDER BY CURRENT_TIMESTAMP";
			as = ") as __row_number__, ttt.*, CURRENT_TIMESTAMP curTime from (";
			ttt += (" ) ttt " + orderby+" ");
			
		} else {
			pagingBuilder.append(sqlPartString);	
			if(StringUtil.isBlank(orderby)) orderby = "ORDER BY CURRENT_TIMESTAMP";
			as = ") as __row_number__, ";
		}
		
		// Example: "select a from t order by a" with offset 0 and limit 10 becomes SELECT * FROM (
		// SELECT TOP 100 PERCENT ROW_NUMBER() OVER (order by a) as __row_number__,  a from t order
		// by a ) query WHERE query.__row_number__ BETWEEN 1 AND 10 ORDER BY query.__row_number__.
		result.append(betweenStart).append(select).append(distinctStr).append(top)
			  .append(rowNumber).append(orderby).append(as).append(pagingBuilder).append(ttt).append(betweenEnd);
		
		return result.toString();
	}
	
	/**
	 * 获取最后一个 ) 之后的order by 部分
	 * 
	 * @param sql
	 * @return
	 */
	private String getOrderByPart(String sql) {
		
		// Searching from the last ")" skips ORDER BY clauses inside subqueries or function calls;
		// the lowercase match relies on keywordsToLowerCase having run first, and everything from
		// "order by" to the end is returned.
		int lastSybalIdx = sql.lastIndexOf(")");
		if(lastSybalIdx<0) {	//没有子查询，排序语句从头开始找order by
			lastSybalIdx = 0;
		}
		int orderByIndex = sql.indexOf("order by", lastSybalIdx);
		
		if (orderByIndex != -1) {
			return sql.substring(orderByIndex);
		} else {
			return "";
		}
	}
	
	/**
	 * 添加 top 参数到子查询中
	 * 
	 * @param sql
	 * @return
	 */
	private static String insertInternalTop(String sql) {
		//提取同时含有 distinct 与 order by 的子查询
		Map<String, String>  map = StringFormater.transferKeyAndToReplace(sql, "\\((.*?)select(.*?)((?i)distinct(?-i))+(.*?)order(.*?)by(.*?)\\)");
		
		// Each matched subquery has its leading "(" cut, and its first 7 characters ("select ")
		// are replaced by "select top 100 percent ": "(select distinct a from t order by a)"
		// becomes "(select top 100 percent distinct a from t order by a)", which lets SQL Server
		// accept the inner ORDER BY.
		for(String matchedSql:map.values()){
			String subsql=matchedSql.substring(1, matchedSql.length());
			StringBuilder builderSql = new StringBuilder("select top 100 percent ");
			builderSql.append(subsql.substring(7));
			sql=sql.replace(subsql, builderSql.toString());
		}
		return sql;
	}
	
	public static String delOrderByPart(String sql){
		//1. 将SQL中的select,distinct,order by关键字变成小写，作标记供后面处理使用
		sql = keywordsToLowerCase(sql);
		//2. 添加top 参数到子查询中
		sql = insertInternalTop(sql); 
		//3. 切除sql语句中最后的order by 部分
		int lastSybalIdx = sql.lastIndexOf(")");
		if(lastSybalIdx<0) {	//没有子查询，排序语句从头开始找order by
			lastSybalIdx = 0;
		}
		int orderByIndex = sql.indexOf("order by", lastSybalIdx);
		// Text before the final ORDER BY is returned; with no ORDER BY after the last ")", the
		// prepared SQL is returned whole.
		if(orderByIndex != -1){
			return sql.substring(0, orderByIndex);
		}
		return sql;
	}
	
	/**
	 * 将SQL中的select,distinct,order by关键字变成小写
	 * 
	 * @param sql
	 * @return
	 */
	private static String keywordsToLowerCase(String sql) {
		// Lowercasing lets the later indexOf and startsWith calls match these keywords whatever
		// their case; the order pattern also lowercases whatever lies between "order" and "by".
		String selectReg = "((?i)select(?-i))+";
		sql = keywordsToLowerCase(sql, selectReg);
		
		String distinctReg = "((?i)distinct(?-i))+";
		sql = keywordsToLowerCase(sql, distinctReg);	
		
		String orderReg = "((?i)order(.*?)by(?-i))+";
		sql = keywordsToLowerCase(sql, orderReg);
		
		return sql;
	}
	private static String keywordsToLowerCase(String sql, String reg) {
		Map<String, String>  matchMap = StringFormater.transferKeyAndToReplace(sql,reg);
		// Each matched text is mapped to its lowercase form, and replaceByMap then writes those
		// forms back over the matches.
		for(Map.Entry<String, String> entry : matchMap.entrySet()) {
			matchMap.put(entry.getKey(), entry.getValue().toLowerCase());
		}
		return StringFormater.replaceByMap(sql, matchMap, reg);
		
	}

	@Override
	public String getDateFieldFormatString(String field, String format) {
		if(StringUtil.isBlank(format))return field;
		StringBuffer buffer =new StringBuffer();
		buffer.append("convert(").append("varchar").append(",").append(field).append(",'").append(format).append("')");
		return buffer.toString();
	}

	@Override
	public String getDateValueFormatString(String value, String format) {
		if(StringUtil.isBlank(format))return value;
		StringBuffer buffer =new StringBuffer();
		buffer.append("convert(").append("varchar").append(",'").append(value).append("','").append(format).append("')");
		return buffer.toString();
	}
}
