/*
 * Spring Validator that rejects records whose unique key repeats within one batch, is held by
 * another validation context, or already exists in the database. validate builds a key string for
 * each record from the tenant and the non-skipped unique columns. It then checks that key against
 * a set local to the call, against a map shared through IConcurrentCollectionManager, and against
 * an insert or update existence function chosen by isUpdate. Keys claimed in the shared map are
 * also recorded in the context set, which lets the same context claim them again. Each failure
 * becomes an ObjectError built by the UniquePropertyValidation, and validation carries on with the
 * next record.
 */
package com.lc.ibps.base.framework.validation.impl;

import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;
import org.springframework.validation.BindingResult;
import org.springframework.validation.Errors;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * 唯一性验证基类。
 * <pre>
 * 1. 同一批数据中唯一值重复：createUniquePropertyMultipleError
 * 2. 唯一值正被其他上下文（线程）占用：createUniquePropertyConcurrentError
 * 3. 唯一值在数据库中已存在（由新增/更新的函数判断）：createUniquePropertyExistError
 * </pre>
 * 错误加到 {@link BindingResult} 中；上下文占用的唯一值在 {@link #clearContext()} 后释放。
 */
public abstract class AbstractUniquePropertyValidator implements Validator {
	private final static Logger logger = LoggerFactory.getLogger(AbstractUniquePropertyValidator.class);

	/**
	 * Supplies the maps shared between validator instances, looked up by key.
	 */
	protected IConcurrentCollectionManager collectionManager;

	public AbstractUniquePropertyValidator(IConcurrentCollectionManager collectionManager) {
		this.collectionManager = collectionManager;
	}

	public abstract String getFullEntityName();

	public abstract void setFullEntityName(String fullEntityName);

	/**
	 * Prepares the shared map that getUniqueValueMap returns; validate calls it only after the
	 * entity name has been set.
	 */
	public abstract void createUniqueValueMap();

	public abstract Map<String, Long> getUniqueValueMap();

	/**
	 * Keys held by the current context. holdUniqueValue lets this context reclaim them but refuses
	 * keys held by others.
	 */
	public abstract Set<String> getContextUniqueValueSet();

	public abstract void setContextUniqueValueSet(Set<String> set);

	public abstract boolean isSkipValidation();

	public abstract AbstractUniquePropertyValidator setSkipValidation();

	/**
	 * When true, validate checks for duplicates only within the batch and skips both the shared
	 * map and the database. The result is unboxed in validate, so it must not be null.
	 */
	public abstract Boolean getSingleUniqueValue();

	public abstract IRepository getRepository();

	public abstract UniquePropertyValidation getValidation();

	public abstract AbstractUniquePropertyValidator setValidation(UniquePropertyValidation validation);

	public abstract boolean isUpdate();

	public abstract boolean isTenantUnique();

	/**
	 * Each existence function returns a Pair whose first element is true when the record's key is
	 * already stored; validate reads only that element.
	 */
	public abstract Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForInsert();

	public abstract Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForUpdate();

	public abstract String getUniqueValueMapKey();

	/**
	 * @return 共享唯一值集合的键，每个实体一个
	 */
	public String genValueMapKey() {
		// Combining the class-specific prefix with the entity's full name keeps each entity's keys
		// in a separate shared map.
		return StringUtil.build(getUniqueValueMapKey(), getFullEntityName());
	}

	/**
	 * In this class it only writes a debug log.
	 */
	public void clearContext() {
		if (logger.isDebugEnabled()) {
			logger.debug("Validation '{}' clear context.", getFullEntityName());
		}
	}

	@Override
	public boolean supports(Class<?> clazz) {
		return true;
	}

	@Override
	public void validate(Object target, Errors errors) {
		// A skipped validator adds no errors and touches no shared state.
		if (isSkipValidation()) {
			return;
		}
		UniquePropertyValidation validation = getValidation();
		// The entity name is set before createUniqueValueMap, because genValueMapKey reads it to
		// build the shared map key.
		setFullEntityName(validation.getFullName());
		createUniqueValueMap();
		// The context set is created once and kept across calls, so keys claimed in earlier calls
		// still count as this context's own.
		if (getContextUniqueValueSet() == null) {
			setContextUniqueValueSet(new HashSet<String>());
		}
		// A single record is wrapped so that both cases share one loop.
		Collection<?> dataObjects = target instanceof Collection ? (Collection<?>) target : Collections.singletonList(target);
		// This set is new for each call, so it only catches duplicates within this target.
		Set<String> batchValueSet = new HashSet<String>();
		for (Object dataObject : dataObjects) {
			String uniqueValue = genUniqueValue(dataObject);
			// Example: for records with keys K, K and L, the second K gets the multiple error,
			// while the first K and L go on to the later checks.
			if (!batchValueSet.add(uniqueValue)) {
				addError(errors, validation.createUniquePropertyMultipleError(dataObject));
				continue;
			}
			// Single-value mode stops after the in-batch check.
			if (getSingleUniqueValue()) {
				continue;
			}
			// A key held by another context is reported without querying the database.
			if (!holdUniqueValue(uniqueValue)) {
				addError(errors, validation.createUniquePropertyConcurrentError(dataObject, validation.getUniqueProperties()));
				continue;
			}
			Function<Object, Pair<Boolean, Object>> existInDBExecution = isUpdate() ? getExistInDBExecutionForUpdate() : getExistInDBExecutionForInsert();
			// A missing function is reported as an error instead of throwing, and the key stays
			// claimed.
			if (existInDBExecution == null) {
				addError(errors, isUpdate() ? validation.createExistInDBExecutionForUpdateNullError() : validation.createExistInDBExecutionForInsertNullError());
			} else if (Boolean.TRUE.equals(existInDBExecution.apply(dataObject).getFirst())) {
				addError(errors, validation.createUniquePropertyExistError(dataObject, validation.getUniqueProperties()));
			}
		}
	}

	/**
	 * 当前上下文占用唯一值
	 * @return 唯一值已被其他上下文占用时为 false
	 */
	private boolean holdUniqueValue(String uniqueValue) {
		Map<String, Long> uniqueValueMap = getUniqueValueMap();
		// Locking on the shared map makes the check and the claim a single step for every
		// validator using the same map.
		synchronized (uniqueValueMap) {
			// A key is refused only when it is present and not already claimed by this context.
			if (uniqueValueMap.containsKey(uniqueValue) && !getContextUniqueValueSet().contains(uniqueValue)) {
				return false;
			}
			// Claiming a key stores the current time; reclaiming it from the same context
			// refreshes that time.
			uniqueValueMap.put(uniqueValue, System.currentTimeMillis());
			getContextUniqueValueSet().add(uniqueValue);
			return true;
		}
	}

	protected String genUniqueValue(Object dataObject) {
		StringBuilder builder = new StringBuilder();
		// With tenant uniqueness, the tenant id prefixes the key, so equal values in different
		// tenants do not collide.
		if (isTenantUnique()) {
			builder.append(TenantContext.getCurrentTenantId()).append("#");
		}
		for (Column uniqueProperty : getValidation().getUniqueProperties()) {
			if (uniqueProperty.isSkip()) {
				continue;
			}
			// Example: tenant t1 and unique columns code=A and name=B give t1#code=A;name=B; and
			// without tenant uniqueness the t1# part is left off.
			builder.append(uniqueProperty.getAttrCode()).append("=").append(getPropertyValue(dataObject, uniqueProperty)).append(";");
		}
		return builder.toString();
	}

	protected Object getPropertyValue(Object dataObject, Column property) {
		// Reads the field named by attrCode from the object through hutool reflection; subclasses
		// override this for other data shapes.
		return ReflectUtil.getFieldValue(dataObject, property.getAttrCode());
	}

	/**
	 * The Errors passed to validate must be a BindingResult, or this cast fails.
	 */
	private void addError(Errors errors, ObjectError error) {
		((BindingResult) errors).addError(error);
	}
}
