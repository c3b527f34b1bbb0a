/*
 * Works out where a tenant's SQL runs: with tenancy enabled and a non-blank tenant id, statements
 * are rewritten into the schema prefix plus tenant id. The DML and DDL helpers first apply
 * TenantSqlScriptUtil's schema formatting. They then pass the result through formatPostgres, which
 * undoes the prefix on PostgreSQL system catalogs and adds it to COMMENT ON COLUMN and DROP INDEX
 * targets. In every other case the SQL, data source alias and schema pass through unchanged.
 */
package com.lc.ibps.base.db.tenant.utils;

import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.db.util.TenantSqlScriptUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;

import java.util.regex.Pattern;

/**
 * 多租户工具类：租户的数据存放在平台数据源中名为 前缀+租户ID 的 schema 里。
 */
public class TenantUtil {

	/**
	 * @return 是否启用多租户（com.lc.saas.tenant.enabled，默认关闭）
	 */
	public static boolean isTenantEnabled() {
		return AppUtil.getProperty("com.lc.saas.tenant.enabled", Boolean.class, false);
	}

	public static String getProviderId() {
		return AppUtil.getProperty("com.lc.saas.tenant.provider-id", "default");
	}

	/**
	 * Both conditions are required: tenancy must be switched on and the tenant id must not be
	 * blank.
	 */
	private static boolean isTenantSchema(String tenantId) {
		return isTenantEnabled() && StringUtil.isNotBlank(tenantId);
	}

	/**
	 * With the default prefix and tenant "1001" the schema is "t_1001".
	 */
	private static String getSchema(String tenantId) {
		return StringUtil.build(AppUtil.getProperty("com.lc.saas.tenant.schema-prefix", "t_"), tenantId);
	}

	/**
	 * PostgreSQL 的系统表（pg_*、information_schema）不在租户 schema 中，去掉其前缀；
	 * COMMENT ON COLUMN、DROP INDEX 的表名和索引名加上租户 schema
	 */
	private static String formatPostgres(String sql, String schema, OperatorParamter... paramters) {
		// Applies only if some parameter is named "dbType" with the value "postgres"; with no
		// parameters the SQL is returned as is.
		boolean isPostgres = false;
		for (OperatorParamter paramter : paramters) {
			isPostgres = isPostgres || ("dbType".equals(paramter.getName()) && "postgres".equals(paramter.getValue()));
		}
		if (!isPostgres) {
			return sql;
		}
		// "t_1001.pg_class" becomes "pg_class" and "t_1001.information_schema.columns" becomes
		// "information_schema.columns". "comment on column t.a" becomes "COMMENT ON COLUMN
		// t_1001.t.a". "DROP INDEX IF EXISTS idx" becomes "DROP INDEX IF EXISTS t_1001.idx", and
		// without IF EXISTS the empty group leaves "DROP INDEX t_1001.idx".
		return sql.replaceAll(StringUtil.build("\\b", Pattern.quote(schema), "\\.(pg_|information_schema\\.)"), "$1")
				.replaceAll("(?i)COMMENT\\s+ON\\s+COLUMN\\s+([\\w])", StringUtil.build("COMMENT ON COLUMN ", schema, ".$1"))
				.replaceAll("(?i)DROP\\s+INDEX\\s+(IF\\s+EXISTS\\s+)?([\\w])", StringUtil.build("DROP INDEX $1", schema, ".$2"));
	}

	public static class TenantSchemaDmlUtil {

		/**
		 * @return 表名前加上租户 schema 的 DML 语句，未启用多租户或无租户时原样返回
		 */
		public static String getSchemaDmlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			if (!isTenantSchema(tenantId)) {
				return sql;
			}
			String schema = getSchema(tenantId);
			return formatPostgres(TenantSqlScriptUtil.formatSchemaForDML(sql, schema), schema, paramters);
		}
	}

	public static class TenantSchemaDdlUtil {

		/**
		 * @return 表名前加上租户 schema 的 DDL 语句，未启用多租户或无租户时原样返回
		 */
		public static String getSchemaDdlSqlByTenantId(String tenantId, String providerId, String sql, OperatorParamter... paramters) {
			if (!isTenantSchema(tenantId)) {
				return sql;
			}
			String schema = getSchema(tenantId);
			return formatPostgres(TenantSqlScriptUtil.formatSchemaForDDL(sql, schema), schema, paramters);
		}
	}

	public static class TenantSchemaUtil {

		/**
		 * @return 存放租户 schema 的数据源别名，未启用多租户或无租户时为 null
		 */
		public static String getRealDsAlias(String tenantId, String providerId) {
			// Tenant schemas are reached through the default alias of the dynamic data source.
			return isTenantSchema(tenantId) ? DynamicDataSource.DEFAULT_ALIAS : null;
		}

		/**
		 * @return 租户的 schema，未启用多租户或无租户时为 schema
		 */
		public static String getRealSchema(String tenantId, String providerId, String schema) {
			// For tenant "1001" with the default prefix this returns "t_1001" in place of the
			// given schema.
			return isTenantSchema(tenantId) ? getSchema(tenantId) : schema;
		}
	}
}
