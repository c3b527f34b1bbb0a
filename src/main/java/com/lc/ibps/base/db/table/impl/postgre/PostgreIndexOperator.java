/*
 * Builds PostgreSQL CREATE INDEX and DROP INDEX statements, rewrites them for the current tenant's
 * schema, and executes them through the injected JdbcTemplate.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.base.BaseDbType;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.model.Index;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * PostgreSQL 索引操作。
 */
public class PostgreIndexOperator extends BaseDbType implements IIndexOperator {

	@Override
	public String getDbType() {
		return "postgres";
	}

	@Override
	public void createIndex(Index index) {
		// An index idx_a on table t over columns a and b gives "CREATE INDEX idx_a ON t (a,b)",
		// with the columns in list order.
		String sql = StringUtil.build("CREATE INDEX ", index.getIndexName(), " ON ", index.getTableName(),
				" (", String.join(",", index.getColumnList()), ")");
		execute(sql);
	}

	@Override
	public void dropIndex(String tableName, String indexName) {
		// The statement names the index alone, and IF EXISTS turns dropping an absent index into a
		// no-op rather than an error.
		execute(StringUtil.build("DROP INDEX IF EXISTS ", indexName));
	}

	private void execute(String sql) {
		// The dbType parameter makes TenantUtil apply its PostgreSQL rules, such as putting the
		// tenant schema before the index name in DROP INDEX.
		sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql, new OperatorParamter("dbType", getDbType()));
		jdbcTemplate.execute(sql);
	}
}
