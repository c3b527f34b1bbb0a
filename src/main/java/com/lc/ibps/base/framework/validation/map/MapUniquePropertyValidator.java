/*
 * Unique-value validator for records held as Maps keyed by attrCode. Values are read straight from
 * the Map. When no existence function is supplied, it counts matching rows in the table named by
 * the validation rule, on the current data source and in the current tenant's schema. It keeps its
 * shared keys under its own map-key prefix, and processAfterInvoke ends an invocation by calling
 * clearContext.
 */
package com.lc.ibps.base.framework.validation.map;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyInnerVariableValidator;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.springframework.data.util.Pair;

/**
 * 基于Map类型数据的唯一性验证：Map 的键为字段的 attrCode，验证规则的 name 为表名，
 * 未设置数据库判断函数时直接查询当前数据源的表。
 */
public class MapUniquePropertyValidator extends UniquePropertyInnerVariableValidator {
	/**
	 * The prefix that genValueMapKey combines with the entity name.
	 */
	private final static String UNIQUE_VALUE_MAP_KEY = "$" + MapUniquePropertyValidator.class.getSimpleName() + "$VALUEMAP";

	private JdbcTemplateProvider jdbcTemplateProvider;

	public MapUniquePropertyValidator(IConcurrentCollectionManager collectionManager, JdbcTemplateProvider jdbcTemplateProvider) {
		super(collectionManager);
		this.jdbcTemplateProvider = jdbcTemplateProvider;
	}

	@Override
	protected Object getPropertyValue(Object dataObject, Column property) {
		// dataObject must be a Map; a missing key is read as null.
		return ((Map<?, ?>) dataObject).get(property.getAttrCode());
	}

	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForInsert() {
		Function<Object, Pair<Boolean, Object>> function = super.getExistInDBExecutionForInsert();
		// A function set on the superclass takes priority; otherwise the table query is used, so
		// validate never reports a missing function for this class.
		return function != null ? function : dataObject -> existInDB(dataObject, false);
	}

	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForUpdate() {
		Function<Object, Pair<Boolean, Object>> function = super.getExistInDBExecutionForUpdate();
		return function != null ? function : dataObject -> existInDB(dataObject, true);
	}

	/**
	 * 查询表中是否已有相同唯一值的记录，更新时排除记录本身
	 */
	private Pair<Boolean, Object> existInDB(Object dataObject, boolean isUpdate) {
		UniquePropertyValidation validation = getValidation();
		// The where 1=1 lets every later condition begin with and.
		StringBuilder sql = new StringBuilder(StringUtil.build("select count(1) from ", validation.getName(), " where 1=1"));
		List<Object> params = new ArrayList<Object>();
		for (Column uniqueProperty : validation.getUniqueProperties()) {
			if (uniqueProperty.isSkip()) {
				continue;
			}
			// The SQL uses the column name, while the value is read by attrCode.
			sql.append(" and ").append(uniqueProperty.getName()).append(" = ?");
			params.add(getPropertyValue(dataObject, uniqueProperty));
		}
		// Each filter property adds its field, operator and a bound value, narrowing the rows that
		// are counted.
		for (QueryField filterProperty : validation.getFilterProperties()) {
			sql.append(" and ").append(filterProperty.getField()).append(" ").append(filterProperty.getCompare().op()).append(" ?");
			params.add(filterProperty.getValue());
		}
		// Excluding the record's own primary key stops an update from matching itself. Example:
		// table t_user with unique column name_ and key id_ gives select count(1) from t_user
		// where 1=1 and name_ = ? and id_ <> ?
		if (isUpdate) {
			sql.append(" and ").append(validation.getPkProperty().getName()).append(" <> ?");
			params.add(getPropertyValue(dataObject, validation.getPkProperty()));
		}
		// The statement is rewritten for the current tenant's schema before it runs.
		String sqlStr = TenantUtil.TenantSchemaDmlUtil.getSchemaDmlSqlByTenantId(TenantContext.getCurrentTenantId(), TenantUtil.getProviderId(), sql.toString());
		// Runs on the JdbcTemplate of the data source currently selected in DbContextHolder.
		Integer count = jdbcTemplateProvider.getJdbcTemplate(DbContextHolder.getDataSource()).queryForObject(sqlStr, Integer.class, params.toArray());
		// A null or zero count means no conflict; the count itself is returned as the second
		// element.
		return Pair.of(count != null && count > 0, count);
	}

	/**
	 * 调用后的处理：释放当前上下文占用的唯一值
	 */
	public void processAfterInvoke() {
		clearContext();
	}

	@Override
	public String getUniqueValueMapKey() {
		return MapUniquePropertyValidator.UNIQUE_VALUE_MAP_KEY;
	}
}
