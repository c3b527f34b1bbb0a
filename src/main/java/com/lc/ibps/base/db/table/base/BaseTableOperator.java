/*
 * Shared machinery for table DDL operators. It builds the DEFAULT and NULL/NOT NULL tail of column
 * definitions and creates or drops single-column indexes named idx_<table>_<column>. It also runs
 * SQL for the current tenant. Each statement sent by the query, execute and batch helpers is first
 * rewritten by the tenant schema utilities, using the tenant id, the provider id and getDbType().
 * execute and batchUpdate then send it to the tenant's real data source when an alias resolves,
 * otherwise to the injected jdbcTemplate.
 */
package com.lc.ibps.base.db.table.base;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.table.model.DefaultIndex;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.table.IIndexOperator;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.table.ITableOperator;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Index;
import com.lc.ibps.base.framework.utils.PageUtils;
import com.lc.ibps.base.saas.context.TenantContext;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.jdbc.support.rowset.SqlRowSet;

/**
 *
 * <pre>
 * 描述：表操作Operator抽象类
 */
public abstract class BaseTableOperator extends BaseDbType implements ITableOperator {

	protected ITableMeta tableMeta;

	/**
	 * Must be set before createIndex or dropIndex, which call it without a null check.
	 */
	protected IIndexOperator indexOperator;

	public void setIndexOperator(IIndexOperator indexOperator) {
		this.indexOperator = indexOperator;
	}

	/**
	 * Returns the ITableMeta bean from AppUtil on every call, not the tableMeta field.
	 */
	public ITableMeta getTableMeta() {
		return AppUtil.getBean(ITableMeta.class);
	}

	/**
	 * Does nothing here; calling it on a subclass that does not override it changes no columns.
	 */
	@Override
	public void addColumnBatch(String tableName, List<Column> columns) throws SQLException {
	}

	@Override
	public void updateColumnBatch(String tableName, List<String> oldColumnNames, List<Column> columns) throws SQLException {
	}

	/**
	 * 设置字段默认值
	 *
	 * @param column
	 * @param sqlBuilder
	 */
	protected void setDefaultValue(Column column, StringBuilder sqlBuilder) {
		// Appends, in order, a DEFAULT clause chosen by column type, then NULL or NOT NULL; e.g.
		// type "int", default " 5 " and isNull "N" append " DEFAULT 5 NOT NULL ".
		String columnName = column.getName();
		String defaultValue = column.getDefaultValue();

		if (logger.isDebugEnabled()) {
			logger.debug("column {} is null {} default value is \"{}\" format value is \"{}\".", columnName, column.getIsNull(), defaultValue, column.getFormat());
		}

		// A blank default adds no DEFAULT clause, but handlerException may reject the column
		// first.
		if (StringUtil.isBlank(defaultValue)) {
			handlerException(column, sqlBuilder);
		} else {
			// Type names are matched case-sensitively, so "INT" or "Date" fall through to the
			// quoted string branch.
			if ("number".equals(column.getColumnType()) || "int".equals(column.getColumnType())) {
				setNumberDefaultValue(sqlBuilder, defaultValue);
			} else if ("date".equals(column.getColumnType()) || "datetime".equals(column.getColumnType())) {
				// quotes=true wraps the value as a string literal; the format is passed along but
				// unused by the base implementation.
				setDateDefaultValue(sqlBuilder, defaultValue, column.getFormat(), true);
			} else {
				setOtherDefaultValue(sqlBuilder, defaultValue);
			}
		}

		// Only "Y", in any case, makes the column nullable; null or any other value gives NOT
		// NULL.
		if ("Y".equalsIgnoreCase(column.getIsNull())) {
			sqlBuilder.append(" NULL ");
		} else {
			sqlBuilder.append(" NOT NULL ");
		}
	}

	protected void handlerException(Column column, StringBuilder sqlBuilder) {
		// Throws for a NOT NULL column with no default unless it is a key, a foreign key, blob or
		// clob. E.g. isPk "N", isFk "N", isNull "n" and type "varchar" throw. A null isPk or isFk
		// passes, because those checks are exact "N".equals.
		if ("N".equals(column.getIsPk()) && "N".equals(column.getIsFk()) && "N".equalsIgnoreCase(column.getIsNull()) && !"blob".equals(column.getColumnType())
				&& !"clob".equals(column.getColumnType())) {
			throw new BaseException(StateEnum.ERROR_SQL_FIELD_NOT_DEFAULT.getCode(), StateEnum.ERROR_SQL_FIELD_NOT_DEFAULT.getText());
		}
	}

	protected void setNumberDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT ");
		// BigDecimal normalises the text, so " 1e3 " becomes 1000; non-numeric text throws
		// NumberFormatException after " DEFAULT " is already appended.
		sqlBuilder.append(new BigDecimal(defaultValue.trim()).toPlainString());
	}

	protected void setDateDefaultValue(StringBuilder sqlBuilder, String defaultValue, String format, boolean quotes) {
		sqlBuilder.append(" DEFAULT ");
		if (quotes) {
			sqlBuilder.append("'");
		}
		// Single quotes are doubled only when quoting, e.g. O'Neil becomes 'O''Neil'; with
		// quotes=false the value goes in unchanged.
		sqlBuilder.append(quotes ? defaultValue.replace("'", "''") : defaultValue);
		if (quotes) {
			sqlBuilder.append("'");
		}
	}

	protected void setOtherDefaultValue(StringBuilder sqlBuilder, String defaultValue) {
		sqlBuilder.append(" DEFAULT ");
		sqlBuilder.append("'");
		// Same quote doubling as dates, followed by a trailing space.
		sqlBuilder.append(defaultValue.replace("'", "''"));
		sqlBuilder.append("' ");
	}

	/**
	 * 创建索引
	 *
	 * @param column
	 * @throws SQLException
	 */
	protected void createIndex(Column column) throws SQLException {
		Index idx = createIndexObject(column);
		indexOperator.createIndex(idx);
	}

	protected Index createIndexObject(Column column) {
		Index idx = new DefaultIndex();
		idx.setTableName(column.getTableName());
		// The index comment is the column comment with "-索引" appended, and the index covers only
		// this one column.
		idx.setIndexComment(StringUtil.build(column.getComment(), "-索引"));
		idx.setIndexName(createIndexName(column));
		List<String> colList = new ArrayList<String>();
		colList.add(column.getName());
		idx.setColumnList(colList);
		return idx;
	}

	protected String createIndexName(Column column) {
		// E.g. table T_USER with column NAME_ gives idx_T_USER_NAME_; dropIndex rebuilds the name
		// this way, so both must stay in step.
		return StringUtil.build("idx_", column.getTableName(), "_", column.getName());
	}

	/**
	 * 删除索引
	 *
	 * @param column
	 * @throws SQLException
	 */
	protected void dropIndex(Column column) throws SQLException {
		indexOperator.dropIndex(column.getTableName(), createIndexName(column));
	}

	protected <T> T queryForObject(String sql, Class<T> requiredType) {
		// Uses the schema DML rewrite and always runs on the injected jdbcTemplate, unlike execute
		// and batchUpdate.
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql, new OperatorParamter("dbType", getDbType()));
		return jdbcTemplate.queryForObject(sql, requiredType);
	}

	protected SqlRowSet queryForRowSet(String sql) {
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql, new OperatorParamter("dbType", getDbType()));
		return jdbcTemplate.queryForRowSet(sql);
	}

	protected void execute(String sql) {
		// Uses the DDL rewrite, unlike the two query helpers, which use the DML one.
		sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql, new OperatorParamter("dbType", getDbType()));

		String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
		// With no real alias resolved, the injected template runs the SQL; otherwise a template
		// for that alias comes from JdbcTemplateProvider.
		if (StringUtil.isBlank(dsAlias)) {
			this.jdbcTemplate.execute(sql);
		} else {
			JdbcTemplateProvider jdbcTemplateProvider = AppUtil.getBean(JdbcTemplateProvider.class);
			JdbcTemplate jdbcTemplate = jdbcTemplateProvider.getJdbcTemplate(dsAlias);
			jdbcTemplate.execute(sql);
		}
	}

	protected void batchUpdate(List<String> sqls) {
		// The rewrite happens on the array copy, so the caller's list keeps its original SQL.
		batchUpdate(sqls.toArray(new String[sqls.size()]));
	}

	protected void batchUpdate(String[] sqls) {
		//分页执行设置
		Integer size = AppUtil.getProperty("business.table.batch.update.size", Integer.class, 1000);

		// Only arrays longer than the page size are split. Each page is rewritten and sent as its
		// own batch, so a failure on a later page leaves earlier pages applied unless an outer
		// transaction covers them.
		if (sqls.length > size) {
			List<String[]> allSqlPageDatas = PageUtils.getAllPageDatas(size, sqls);
			for (String[] sqlPageData : allSqlPageDatas) {

				transferSchemaDdlSql(sqlPageData);

				// 实际数据源
				String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
				if (StringUtil.isBlank(dsAlias)) {
					this.jdbcTemplate.batchUpdate(sqlPageData);
				} else {
					JdbcTemplateProvider jdbcTemplateProvider = AppUtil.getBean(JdbcTemplateProvider.class);
					JdbcTemplate jdbcTemplate = jdbcTemplateProvider.getJdbcTemplate(dsAlias);
					jdbcTemplate.batchUpdate(sqlPageData);
				}
			}
		} else {
			// Rewrites the caller's array in place before sending it.
			transferSchemaDdlSql(sqls);

			// 实际数据源
			String dsAlias = TenantUtil.TenantSchemaUtil.getRealDsAlias(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId());
			if (StringUtil.isBlank(dsAlias)) {
				this.jdbcTemplate.batchUpdate(sqls);
			} else {
				JdbcTemplateProvider jdbcTemplateProvider = AppUtil.getBean(JdbcTemplateProvider.class);
				JdbcTemplate jdbcTemplate = jdbcTemplateProvider.getJdbcTemplate(dsAlias);
				jdbcTemplate.batchUpdate(sqls);
			}
		}
	}

	/**
	 * 转换SchemaDdl脚本
	 * @param sqls
	 */
	private void transferSchemaDdlSql(String[] sqls) {
		//转换SchemaDdl脚本
		OperatorParamter dbTypeParamter = new OperatorParamter("dbType", getDbType());
		int len = sqls.length;
		for (int i = 0; i < len; i++) {
			String sql = sqls[i];
			sql = TenantUtil.TenantSchemaDdlUtil.getSchemaDdlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql, dbTypeParamter);
			// Each element is replaced in the passed array, so callers see the rewritten SQL
			// afterwards; one dbType parameter serves every statement.
			sqls[i] = sql;
		}
	}

}
