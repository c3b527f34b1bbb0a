/*
 * Reads PostgreSQL catalog metadata (table names and comments, column definitions, primary-key
 * columns) and maps abstract column types to PostgreSQL DDL types. Each query is built by
 * formatting a SQL template with single-quote-escaped values. The query is then handed, with a
 * dbType of "postgres", to the tenant schema utility for the current tenant, and the SQL it
 * returns is run on the inherited jdbcTemplate. getTableByName combines two lookups: getTable
 * supplies the name and comment, and getColumnsByTableName supplies the columns.
 * getTableModelByName lists matching tables, optionally pages them, then fills their columns with
 * one batched query.
 */
package com.lc.ibps.base.db.table.impl.postgre;

import com.lc.ibps.api.base.page.Page;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.ExceptionUtil;
import com.lc.ibps.base.core.util.MapUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.mybatis.support.SQLHelp;
import com.lc.ibps.base.db.table.base.BaseTableMeta;
import com.lc.ibps.base.db.table.colmap.PostgreSQLColumnMap;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;
import com.lc.ibps.base.db.table.model.DefaultTable;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.model.OperatorParamter;
import com.lc.ibps.base.framework.page.PageList;
import com.lc.ibps.base.framework.page.PageResult;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.table.model.Table;
import com.lc.ibps.base.saas.context.TenantContext;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.dao.DataAccessException;
import org.springframework.dao.EmptyResultDataAccessException;
import org.springframework.jdbc.core.RowMapper;

/**
 * <pre>
 * 描述：PostgreTable 处理逻辑实现类
 * </pre>
 *
 */
public class PostgreTableMeta extends BaseTableMeta {
	/**
	 * Finds primary-key columns by joining each constraint of type 'p' to the attribute at
	 * position conkey[1], so each key constraint contributes its first key column. The %s is the
	 * escaped, lowercased table name, matched exactly against relname; the template itself has no
	 * schema condition.
	 */
	private static final String pkSql = "SELECT\n\tpg_attribute.attname AS column_name,\n\tpg_type.typname AS typename,\n\tpg_constraint.conname AS pk_name\nFROM\n\tpg_constraint\nINNER JOIN pg_class ON pg_constraint.conrelid = pg_class.oid\nINNER JOIN pg_attribute ON pg_attribute.attrelid = pg_class.oid\nAND pg_attribute.attnum = pg_constraint.conkey [ 1 ]\nINNER JOIN pg_type ON pg_type.oid = pg_attribute.atttypid\nWHERE\n\tpg_class.relname = '%s'\nAND pg_constraint.contype = 'p'";

	/**
	 * Returns the table name and its comment from obj_description. Grouping by relname with
	 * MIN(relfilenode) collapses same-named tables into one row, so queryForMap in getTable sees
	 * at most one row.
	 */
	private static final String sqlTableComment = "select tt.tabname table_name, cast(obj_description(tt.relfilenode,'pg_class') as varchar) as comments from ( select relname as tabname, MIN(relfilenode) relfilenode from pg_class c where relkind = 'r' and relname = '%s' GROUP BY relname ) tt";

	/**
	 * The first %s is the schema and the second the table name, compared lowercased. The is_pk and
	 * is_fk subqueries count primary and foreign key constraints whose first key column is this
	 * column, and is_idx counts index attributes with its name. PostgreSQLColumnMap turns each row
	 * into a Column, and rows are ordered numerically by dtd_identifier.
	 */
	private static final String SQL_GET_COLUMNS = "SELECT tt.* from (SELECT DISTINCT TABLE_NAME table_name,COLUMN_NAME column_name,udt_name data_type,character_maximum_length length,numeric_precision precisions,numeric_scale scale,d.comment column_comment,is_nullable,dtd_identifier,(select count(*)  from pg_constraint  inner join pg_class on pg_constraint.conrelid = pg_class.oid  inner join pg_attribute  on pg_attribute.attrelid = pg_class.oid and  pg_attribute.attnum = pg_constraint.conkey[1]  where pg_class.relname = table_name  and pg_constraint.contype='p'  and COLUMN_NAME = pg_attribute.attname) is_pk,(select count(*) from  pg_constraint inner join pg_class  on pg_constraint.conrelid = pg_class.oid  inner join pg_attribute on pg_attribute.attrelid = pg_class.oid  and  pg_attribute.attnum = pg_constraint.conkey[1]  where pg_class.relname = table_name  and pg_constraint.contype='f'  and COLUMN_NAME = pg_attribute.attname) is_fk, ( select count(*) from  pg_statio_all_indexes inner join pg_class  on pg_statio_all_indexes.relid = pg_class.oid   inner join pg_attribute on pg_attribute.attrelid = pg_statio_all_indexes.indexrelid  where pg_class.relname = table_name  and COLUMN_NAME = pg_attribute.attname) is_idx from information_schema.columns LEFT JOIN (SELECT c.relname, col_description(a.attrelid,a.attnum) as comment,a.attname as name FROM pg_class as c,pg_attribute as a where a.attrelid = c.oid and a.attnum>0) d ON d.relname = TABLE_NAME and d.name = COLUMN_NAME where  table_schema='%s'  and  lower(table_name)=lower('%s')) tt order by to_number(tt.dtd_identifier,'999')";

	/**
	 * Same as SQL_GET_COLUMNS, except that the second %s is a raw SQL fragment (the AND TABLE_NAME
	 * IN (...) clause built by the batch lookup), so one query returns columns of many tables.
	 * Names there are compared as given, not lowercased.
	 */
	private static final String SQL_GET_COLUMNS_BATCH = "SELECT tt.* from (SELECT DISTINCT TABLE_NAME table_name,COLUMN_NAME column_name,udt_name data_type,character_maximum_length length,numeric_precision precisions,numeric_scale scale,d.comment column_comment,is_nullable,dtd_identifier,(select count(*)  from pg_constraint  inner join pg_class on pg_constraint.conrelid = pg_class.oid  inner join pg_attribute  on pg_attribute.attrelid = pg_class.oid and  pg_attribute.attnum = pg_constraint.conkey[1]  where pg_class.relname = table_name  and pg_constraint.contype='p'  and COLUMN_NAME = pg_attribute.attname) is_pk,(select count(*) from  pg_constraint inner join pg_class  on pg_constraint.conrelid = pg_class.oid  inner join pg_attribute on pg_attribute.attrelid = pg_class.oid  and  pg_attribute.attnum = pg_constraint.conkey[1]  where pg_class.relname = table_name  and pg_constraint.contype='f'  and COLUMN_NAME = pg_attribute.attname) is_fk, (select count(*) from  pg_statio_all_indexes inner join pg_class  on pg_statio_all_indexes.relid = pg_class.oid   inner join pg_attribute on pg_attribute.attrelid = pg_statio_all_indexes.indexrelid  where pg_class.relname = table_name  and COLUMN_NAME = pg_attribute.attname) is_idx from information_schema.columns LEFT JOIN (SELECT c.relname, col_description(a.attrelid,a.attnum) as comment,a.attname as name FROM pg_class as c,pg_attribute as a where a.attrelid = c.oid and a.attnum>0) d ON d.relname = TABLE_NAME and d.name = COLUMN_NAME where  table_schema='%s'  %s) tt order by to_number(tt.dtd_identifier,'999')";

	/**
	 * Lists ordinary tables (relkind 'r') with their comments, leaving out names like 'pg_%' and
	 * 'sql_%'. It ends in a WHERE clause and a space with no ORDER BY, so callers append further
	 * AND conditions straight onto it.
	 */
	private static final String sqlAllTables = "select DISTINCT relname as table_name,cast(obj_description(relfilenode,'pg_class') as varchar) as comments from pg_class c where relkind = 'r' and relname not like 'pg_%' and relname not like 'sql_%' ";

	/**
	 * This value is passed as the dbType parameter to the tenant schema utility and used to look
	 * up the paging dialect.
	 */
	@Override
	public String getDbType() {
		return "postgres";
	}

	/**
	 * Runs the full table listing and returns true only when it yields no rows; the per-row maps
	 * are built, but only the list's emptiness is used.
	 */
	@Override
	public boolean isEmpty() {
		String sql = sqlAllTables;
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		// The tenant utility gets the SQL, the current tenant and provider ids, and dbType, and
		// returns the SQL actually executed; every query in this class goes through this step
		// before jdbcTemplate runs it.
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<Map<String, String>> list = jdbcTemplate.query(sql, new RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(ResultSet rs, int row)
							throws SQLException {

						String tableName = rs.getString("table_name");
						String comments = rs.getString("comments");
						// A blank comment falls back to the table name, so each listed table has
						// display text.
						if(StringUtil.isBlank(comments)){
							comments = tableName;
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", tableName);
						map.put("comments", comments);
						return map;
					}
				});
		return BeanUtils.isEmpty(list);
	}

	/**
	 * Returns table name to comment for tables whose lowercased name contains the given text; a
	 * blank argument lists every table. The LinkedHashMap keeps row order, and a name seen twice
	 * keeps its last comment.
	 */
	public Map<String, String> getTablesByName(String tableName) {
		String sql = sqlAllTables;

        // postgreSQL 大小写敏感，单引号转义
        if(StringUtil.isNotBlank(tableName)){
        	// Example: "User's" becomes the condition lower(relname) like '%user''s%'; doubling
        	// the quote keeps the text inside the literal.
        	sql = StringUtil.build(sqlAllTables, " and  lower(relname) like '%", tableName.toLowerCase().replace("'", "''"), "%'");
        }
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<Map<String, String>> list = jdbcTemplate.query(sql, new RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(ResultSet rs, int row)
							throws SQLException {
						String tableName = rs.getString("table_name");
						String comments = rs.getString("comments");
						if(StringUtil.isBlank(comments)){
							comments = tableName;
						}
						Map<String, String> map = new HashMap<String, String>();
						map.put("name", tableName);
						map.put("comments", comments);
						return map;
					}
				});
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> tmp = list.get(i);
			String name = tmp.get("name");
			String comments = tmp.get("comments");
			map.put(name, comments);
		}
		return map;
	}

	/**
	 * Exact-name variant that looks up several tables with one lowercased IN list and returns name
	 * to comment in row order. An empty or null list returns an empty map without querying.
	 */
	public Map<String, String> getTablesByName(List<String> names) {
		if (BeanUtils.isEmpty(names)) {
			return new LinkedHashMap<String, String>();
		}
		StringBuffer sb = new StringBuffer();
		for (String name : names) {
			sb.append("'").append(escapeLiteral(name)).append("',");
		}
		// Removes the trailing comma. Example: ["Users", "O'x"] builds 'Users','O''x', which after
		// trimming and lowercasing becomes the list 'users','o''x'.
		sb.deleteCharAt(sb.length() - 1);
        // postgreSQL 大小写敏感
		String sql = StringUtil.build(sqlAllTables, " and  lower(relname) in (",
				sb.toString().toLowerCase(), ")");
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<Map<String, String>> list = jdbcTemplate.query(sql, new RowMapper<Map<String, String>>() {
					@Override
					public Map<String, String> mapRow(ResultSet rs, int row)
							throws SQLException {
						String tableName = rs.getString("TABLE_NAME");
						String comments = rs.getString("COMMENTS");
						if(StringUtil.isBlank(comments)){
							comments = tableName;
						}
						Map<String, String> map = new HashMap<String, String>();
						// The keys NAME and COMMENTS here must match what the copy loop below
						// reads.
						map.put("NAME", tableName);
						map.put("COMMENTS", comments);
						return map;
					}
				});
		Map<String, String> map = new LinkedHashMap<String, String>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, String> tmp = list.get(i);
			String name = tmp.get("NAME");
			String comments = tmp.get("COMMENTS");
			map.put(name, comments);
		}
		return map;
	}

	@Override
	public Table getTableByName(String tableName) {
		return this.getTableByName(null, tableName);
	}

	@Override
	public Table getTableByName(String alias, String tableName) {
		// postgreSQL 小写
		tableName = tableName.toLowerCase();
		Table model = getTable(tableName);
		List<Column> columnList = getColumnsByTableName(alias, tableName);
		model.setColumnList(columnList);
		return model;
	}

	/**
	 * 获取主键列名
	 *
	 * @param tableName
	 * @return
	 */
	@SuppressWarnings("unused")
    private String getPkColumn(String tableName) {
		// postgreSQL 小写
		tableName = tableName.toLowerCase();
		// queryForObject requires exactly one result row; with zero or several rows Spring throws
		// instead of returning, so a value comes back only for a table with a single key row.
		String sql = String.format(pkSql, escapeLiteral(tableName));
		if(logger.isDebugEnabled()) {
			logger.debug("fetch pk sql ==> {}", sql);
		}
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		Object rtn = jdbcTemplate.queryForObject(sql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int row)
					throws SQLException {
				return rs.getString("COLUMN_NAME");
			}
		});
		if(rtn == null)
		{
			return "";
		}
		return rtn.toString();
	}

    /**
     * Returns every pkSql row as a column name. A table without a primary key, or a missing table,
     * gives an empty list rather than an exception.
     */
    private List<String> getPkColumns(String tableName) {
		// postgreSQL 小写
		tableName = tableName.toLowerCase();
		String sql = String.format(pkSql, escapeLiteral(tableName));
		if(logger.isDebugEnabled()) {
			logger.debug("fetch pk sql ==> {}", sql);
		}
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<String> rtn = jdbcTemplate.query(sql, new RowMapper<String>() {
			@Override
			public String mapRow(ResultSet rs, int rowNum)
					throws SQLException {
				return rs.getString("column_name");
			}
		});
		return rtn;
	}

	/**
	 * 根据表名获取表
	 *
	 * @param tblName
	 * @return
	 */
	private Table getTable(final String tblName) {
		// postgreSQL 小写
		final String tableName = tblName.toLowerCase();
		// The result holds the lowercased name and a comment, which falls back to that name when
		// the catalog has no comment or no matching row.
		String sql = String.format(sqlTableComment, escapeLiteral(tableName));
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		
		DefaultTable tableModel = new DefaultTable();
		tableModel.setName(tableName);
		
		String comment = tableName;
		// queryForMap throws EmptyResultDataAccessException when no row matches. That case is
		// swallowed so the comment stays the table name; any other data-access failure is
		// rethrown.
		try{
			 Map<String, Object> tableMap = jdbcTemplate.queryForMap(sql);
			 if(BeanUtils.isNotEmpty(tableMap)){
				 String tableComment= MapUtil.getString(tableMap, "comments");
				 if(StringUtil.isNotBlank(tableComment)){
					 comment = tableComment;
				 }
				 
			 }
		}catch(DataAccessException e){
			//ignore
			if(!ExceptionUtil.isCausedBy(e,  new Class<?>[]{EmptyResultDataAccessException.class})){
				throw e;
			}
		}
		tableModel.setComment(comment);
		if (BeanUtils.isEmpty(tableModel)) return new DefaultTable();
		return tableModel;
	}

	@Override
	public List<Column> getColumnsByTableName(String tableName) {
		return this.getColumnsByTableName(null, tableName);
	}

	/**
	 * A blank alias means the data source currently selected in DbContextHolder. The alias's
	 * configured schema is mapped to the tenant's real schema, and both schema and lowercased name
	 * are escaped into SQL_GET_COLUMNS. An unknown table yields an empty list.
	 */
	@Override
	public List<Column> getColumnsByTableName(String alias, String tableName) {
		tableName = tableName.toLowerCase();
		if (StringUtil.isBlank(alias)) {
			alias = DbContextHolder.getDataSource();
		}
		String schema = TenantUtil.TenantSchemaUtil.getRealSchema(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), DbUtil.getDBSchemaByAlias(alias));
		String sql = String.format(SQL_GET_COLUMNS, escapeLiteral(schema), escapeLiteral(tableName));
		if (logger.isDebugEnabled())
			logger.debug("fetch column==>{}", sql);

		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<Column> columnList = jdbcTemplate.query(sql,
				new PostgreSQLColumnMap());
		return columnList;
	}
	/**
	 * by tableNames 批量获取列
	 *
	 * @param tableNames
	 * @return
	 */
	private Map<String,List<Column>> getColumnsByTableName(List<String> tableNames){
		// Groups the columns of many tables by Column.getTableName in one query. The result is a
		// HashMap, so its order is unrelated to the input order, and a table without columns has
		// no entry. An empty list returns an empty map before any SQL is built.
		String sql = SQL_GET_COLUMNS_BATCH;
		Map<String,List<Column>> map = new HashMap<String,List<Column>>();
		if(tableNames!=null && tableNames.size()==0){
			return map;
		}
		StringBuilder sqlBuilder = new StringBuilder();
		for (String str : tableNames) {
			sqlBuilder.append("'").append(escapeLiteral(str)).append("',");
		}

		// Drops the trailing comma. Example: ["a","b"] becomes the clause AND TABLE_NAME IN
		// ('a','b').
		sqlBuilder.setLength(sqlBuilder.length()-1);
		String tableSql = StringUtil.build(" AND TABLE_NAME IN (", sqlBuilder.toString(), ") ");
		// The schema comes from the current alias (falling back to the DbContextHolder data
		// source), not from a caller-supplied alias as in the single-table lookup.
		String alias = getCurrentAlias();
		if(StringUtil.isBlank(alias)){
			alias = DbContextHolder.getDataSource();
		}
		String schema = TenantUtil.TenantSchemaUtil.getRealSchema(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), DbUtil.getDBSchemaByAlias(alias));
		// The IN fragment is inserted as a whole without escaping, because each name in it was
		// escaped while it was built.
		sql =String.format(sql, escapeLiteral(schema), tableSql);
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, paramters);
		List<Column> columnModels = jdbcTemplate.query(sql, new PostgreSQLColumnMap());
		for (Column columnModel: columnModels) {
			String tableName = columnModel.getTableName();
			if(map.containsKey(tableName)){
				map.get(tableName).add(columnModel);
			}else{
				List<Column> cols = new ArrayList<Column>();
				cols.add(columnModel);
				map.put(tableName, cols);
			}
		}
		return map;
	}

	/**
	 * Lists tables whose lowercased name contains tableName (all tables when it is blank), with
	 * comments defaulting to names, and attaches each table's columns. With a page, it returns a
	 * PageList carrying the total count; without one, it returns a plain list of every match.
	 */
	public List<Table> getTableModelByName(final String tableName, Page page) {
		// postgreSQL 大小写敏感，单引号转义
		String sql = sqlAllTables;
		if (StringUtil.isNotBlank(tableName)){
			sql = StringUtil.build(sql, " AND  LOWER(relname) LIKE '%", tableName.toLowerCase().replace("'", "''"), "%'");
		}
		sql = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sql, new OperatorParamter("dbType", getDbType()));
		RowMapper<Table> rowMapper = new RowMapper<Table>() {
					@Override
					public Table mapRow(ResultSet rs, int row)
							throws SQLException {
						Table tableModel = new DefaultTable();
						String tableName = rs.getString("table_name");
						String comments = rs.getString("comments");
						if(StringUtil.isBlank(comments)){
							comments =tableName;
						}
						tableModel.setName(tableName);
						tableModel.setComment(comments);
						return tableModel;
					}
				};
			PageResult pageResult = null;
		if (BeanUtils.isNotEmpty(page)) {
			// The dialect field is created from the db type on the first paged call and reused
			// afterwards; a lookup failure is wrapped in BaseException.
			if (BeanUtils.isEmpty(dialect)) {
				try {
					dialect = DatabaseFactory.getDialect(getDbType());
				} catch (Exception e) {
					throw new BaseException(e);
				}
			}
			// The count runs on the unpaged SQL, before the limit is added below; counting
			// afterwards would give at most one page's worth.
			int count = SQLHelp.getCount(sql, dialect, jdbcTemplate);
			pageResult = new PageResult(page.getPageNo(), page.getPageSize(), count);
			// With offset support the query starts at page.getStartIndex(). Otherwise only a row
			// cap of pageSize is applied, starting from the first row.
			if (dialect.supportsLimitOffset()) {
				sql = dialect.getLimitString(sql, page.getStartIndex(),
						page.getPageSize());
			} else {
				sql = dialect.getLimitString(sql, 0, page.getPageSize());
			}
		}
		List<Table> tableModels = jdbcTemplate.query(sql, rowMapper);
		List<String> tableNames = new ArrayList<String>();
		for (Table model : tableModels) {
			tableNames.add(model.getName());
		}
		//批量获取列
		Map<String,List<Column>> tableColumnsMap = getColumnsByTableName(tableNames);
		// Batch keys are matched to tables case-insensitively; a table with no entry in the batch
		// result gets no column list set here.
		for (Map.Entry<String,List<Column>>  entry: tableColumnsMap.entrySet()) {
			for (Table model : tableModels) {
				if(model.getName().equalsIgnoreCase(entry.getKey())){
					model.setColumnList(entry.getValue());
				}
			}
		}
		if (BeanUtils.isNotEmpty(pageResult)) {
			// The page metadata travels with the list as a PageList, which is still returned as a
			// List<Table>.
			return new PageList<Table>(tableModels, pageResult);
		}

		return tableModels;
	}

	@Override
	public List<Table> getTableModelByName(String tableName) {
		return this.getTableModelByName(tableName, null);
	}

	@Override
	public List<String> getPKColumns(String tableName) {
		return getPkColumns(tableName);
	}

	/**
	 * Runs one pkSql query per name. Repeated names collapse into one key, and each value is that
	 * table's key-column list, which is empty when it has none.
	 */
	@Override
	public Map<String, List<String>> getPKColumns(List<String> tableNames) {
		Map<String, List<String>> columnsMap = new HashMap<String, List<String>>();
		for (String name : tableNames) {
			columnsMap.put(name, getPkColumns(name));
		}
		return columnsMap;
	}

	/**
	 * Counts pg_tables rows with the exact lowercased name, so a mixed-case argument still matches
	 * its lowercase catalog entry. COUNT always returns one row, so the Integer compared here is
	 * never null.
	 */
	@Override
	public boolean isTableExist(String tableName) {
		// postgreSQL 小写
		tableName = tableName.toLowerCase();
		StringBuffer sql = new StringBuffer();
		sql.append("select COUNT(1) from pg_tables t where t.tablename='")
				.append(escapeLiteral(tableName)).append("'");
		String sqlStr = sql.toString();
		OperatorParamter[] paramters = new OperatorParamter[1];
		paramters[0] = new OperatorParamter("dbType", getDbType());
		sqlStr = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(),
				TenantUtil.getProviderId(), sqlStr, paramters);
		return jdbcTemplate.queryForObject(sqlStr,
				Integer.class) > 0;
	}

	/**
	 * Delegates with the column's type, character length, integer digits and decimal digits.
	 */
	@Override
	public String getColumnType(Column column) {
		return getColumnType(column.getColumnType(), column.getCharLen(),
				column.getIntLen(), column.getDecimalLen());
	}

	/**
	 * Type names are compared case-sensitively. Examples: varchar with charLen 50 gives
	 * VARCHAR(50); number with intLen 10 and decimalLen 2 gives NUMERIC(12,2), since precision is
	 * the total digit count; int with intLen 8 gives NUMERIC(8). Date, timestamp and time all give
	 * TIMESTAMP, clob gives TEXT, and any other or null type gives VARCHAR(200).
	 */
	public String getColumnType(String columnType, int charLen, int intLen,
	                               int decimalLen) {

		if ("varchar".equals(columnType)) {
			return StringUtil.build("VARCHAR(", charLen, ')');
		} else if ("number".equals(columnType)) {
			return StringUtil.build("NUMERIC(",intLen + decimalLen,",", decimalLen, ")");
		} else if ("date".equals(columnType)||"timestamp".equals(columnType)||"time".equals(columnType)) {
			return "TIMESTAMP";
		} else if ("int".equals(columnType)) {
			return StringUtil.build("NUMERIC(",intLen,")");
		} else if ("clob".equals(columnType)) {
			return "TEXT";
		}
		return "VARCHAR(200)";
	}

	/**
	 * Doubles single quotes so a value stays inside a SQL string literal, e.g. O'Brien becomes
	 * O''Brien. A null passes through as null, which String.format then prints as the text null.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
