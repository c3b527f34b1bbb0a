package com.lc.ibps.base.db.ognl;

import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;

import java.util.Objects;

/**
 * 方便在OGNL中使用的工具类
 */
public class Ognl {


	/**
	 * 判断对象是否为空
	 * <pre>
	 * 判断标准为：
	 *  String: null或空字符串
	 *  Collection: null或Size为0
	 *  Map: null或Size为0
	 *  Object[]: null或Size为0
	 * </pre>
	 */
	public static boolean isEmpty(Object object) {
		return BeanUtils.isEmpty(object);
	}
	/**
	 * @param o 判断对象是否不为空
	 * {@link Ognl#isEmpty}
	 */
	public static boolean isNotEmpty(Object o) {
		return !isEmpty(o);
	}
	
	/**
	 * @param o 判断对象是否不为空
	 * {@link Ognl#isEmpty}
	 */
	public static boolean isNotEmpty(Long o) {
		return !isEmpty(o);
	}

	/**
	 * 判断对象是否为 数字（Long, Double, Float, Short, Byte...）
	 */
	public static boolean isNumber(Object object) {
		return BeanUtils.isNumber(object);
	}
	
	public static boolean equals(Object obj1,Object obj2){
        return Objects.equals(obj1, obj2);
    }

    public static boolean notEquals(Object obj1,Object obj2){
        return !equals(obj1,obj2);
    }

	/**
	 * "(TENANT_ID_)" is a regex capture group, not literal parentheses, so every TENANT_ID_ gets
	 * the prefix. For example, "TENANT_ID_ = ?" with prefix "t" becomes "t.TENANT_ID_ = ?".
	 */
	public static String repTatentIdAddPrefix(String sql, String prefix) {
		if(StringUtil.isEmpty(sql)) {
			return sql;
		}
		return repSql(sql, "(TENANT_ID_)", prefix+".TENANT_ID_");
	}

	/**
	 * regex is a Java regular expression, and "$" and "\" in replaces are read as group references
	 * and escapes.
	 */
	public static String repSql(String sql , String regex,String replaces){
			return sql.replaceAll(regex, replaces);
	}
	
	/**
	 *
	 * @Description: 规定别名对orderby后的字段进行前缀增加<br/>
	 * @param sql
	 * @param prefix
	 * @return
	 *
	 */
	public static String OrderByAddPrefix(String sql,String prefix) {
		String[] orderBy = sql.split(",");
		StringBuilder newOrderBy= new StringBuilder("");
		for (String string : orderBy) {
			newOrderBy.append(prefix).append(".").append(string.trim()).append(",");
		}
		// Input such as "," splits into no parts, which leaves the builder empty; the length check
		// is needed for that case.
		if(newOrderBy.length()>0){
			int index=newOrderBy.lastIndexOf(",");
			newOrderBy.replace(index,index+1,"");
		}

		return newOrderBy.toString();
	}
	
	/**
	 * 日期字段格式化
	 * @param field 数据库字段
	 * @param dbType 数据库类型
	 * @param format 时间格式 如 yyyy-mm-dd
	 * @return 返回sql
	 * @throws Exception
	 */
	public static String dateFieldFormat(String field, String dbType, String format) throws Exception {
		Dialect dialect = DatabaseFactory.getDialect(dbType);
		return dialect.getDateFieldFormatString(field, format);
	}
	/**
	 * 日期值格式化
	 * @param value 日期值
	 * @param dbType 数据库类型
	 * @param format 时间格式 如 yyyy-mm-dd
	 * @return 返回sql
	 * @throws Exception
	 */
	public static String dateValueFormat(String value, String dbType, String format) throws Exception {
		Dialect dialect = DatabaseFactory.getDialect(dbType);
		return dialect.getDateValueFormatString(value, format);
	} 
}
