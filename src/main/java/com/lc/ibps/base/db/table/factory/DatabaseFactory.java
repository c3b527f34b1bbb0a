/*
 * Maps a database type string to a new component instance. Dialects exist for mysql, oracle,
 * postgres and mssql, but table metadata, table operators and index operators exist only for
 * postgres. Any other type fails with a BaseException with code 500.
 */
package com.lc.ibps.base.db.table.factory;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.mybatis.dialect.MySQLDialect;
import com.lc.ibps.base.db.mybatis.dialect.OracleDialect;
import com.lc.ibps.base.db.mybatis.dialect.PostgreSQLDialect;
import com.lc.ibps.base.db.mybatis.dialect.SQLServer2005Dialect;
import com.lc.ibps.base.db.table.impl.postgre.PostgreIndexOperator;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableMeta;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableOperator;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;

/**
 * 按数据库类型（mysql、oracle、postgres、mssql）创建方言、表元数据及表和索引操作。
 */
public class DatabaseFactory {

	/**
	 * Matching is exact and case-sensitive, so "MySQL" or a null type falls through to the
	 * unsupported error.
	 */
	private static final String DB_TYPE_MYSQL = "mysql";
	private static final String DB_TYPE_ORACLE = "oracle";
	private static final String DB_TYPE_POSTGRES = "postgres";
	private static final String DB_TYPE_MSSQL = "mssql";

	/**
	 * Each call builds a new dialect; DialectFactoryBean calls this once and keeps the result.
	 */
	public static Dialect getDialect(String dbType) {
		if (DB_TYPE_MYSQL.equals(dbType)) {
			return new MySQLDialect();
		} else if (DB_TYPE_ORACLE.equals(dbType)) {
			return new OracleDialect();
		} else if (DB_TYPE_POSTGRES.equals(dbType)) {
			return new PostgreSQLDialect();
		} else if (DB_TYPE_MSSQL.equals(dbType)) {
			return new SQLServer2005Dialect();
		}
		throw unsupported(dbType);
	}

	/**
	 * Only postgres is recognized; a mysql type gets a dialect above but fails here.
	 */
	public static ITableMeta getTableMeta(String dbType) {
		if (DB_TYPE_POSTGRES.equals(dbType)) {
			return new PostgreTableMeta();
		}
		throw unsupported(dbType);
	}

	public static ITableOperator getTableOperator(String dbType) {
		if (DB_TYPE_POSTGRES.equals(dbType)) {
			return new PostgreTableOperator();
		}
		throw unsupported(dbType);
	}

	public static IIndexOperator getIndexOperator(String dbType) {
		if (DB_TYPE_POSTGRES.equals(dbType)) {
			return new PostgreIndexOperator();
		}
		throw unsupported(dbType);
	}

	/**
	 * Returns rather than throws so callers can write "throw unsupported(...)" as their last
	 * statement. For "db2" the message is "Unsupported dbType 'db2'".
	 */
	private static BaseException unsupported(String dbType) {
		return new BaseException(500, StringUtil.build("Unsupported dbType '", dbType, "'"));
	}
}
