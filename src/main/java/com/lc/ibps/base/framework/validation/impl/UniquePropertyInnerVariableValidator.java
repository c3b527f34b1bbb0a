/*
 * Holds the state that AbstractUniquePropertyValidator works with in plain instance fields, so
 * every thread calling one instance reads and changes the same map, context set, flags and
 * callbacks. createUniqueValueMap fetches a map from the collection manager under the key from
 * genValueMapKey, and it must run before getUniqueValueMap, which rejects a null map. The setters
 * supply the entity name, repository, insert and update existence callbacks and mode flags.
 * clearContext ends a run by removing this context's keys from that map and dropping the
 * references.
 */
package com.lc.ibps.base.framework.validation.impl;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.framework.repository.IRepository;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.data.util.Pair;

/**
 * 唯一性验证
 */
public class UniquePropertyInnerVariableValidator extends AbstractUniquePropertyValidator {
	/**
	 * Monitor for clearContext; as a string literal it is interned, so it is the same object as
	 * every other "0" literal, and clearContext calls on all instances holding it run one at a
	 * time.
	 */
	private final String lock = "0";
	private final static Logger logger = LoggerFactory.getLogger(UniquePropertyInnerVariableValidator.class);
	/**
	 * Resolves to "$UniquePropertyInnerVariableValidator$VALUEMAP" and is what
	 * getUniqueValueMapKey returns.
	 */
	private final static String UNIQUE_VALUE_MAP_KEY = "$" + UniquePropertyInnerVariableValidator.class.getSimpleName() + "$VALUEMAP";

	public UniquePropertyInnerVariableValidator(IConcurrentCollectionManager collectionManager) {
		super(collectionManager);
	}

	/**
	 * 当前上下文存在的唯一性验证值集合(包括正确和错误的)
	 */
	private Map<String, Long> uniqueValueMap;
	/**
	 * Keys that clearContext removes from the unique value map when the run ends.
	 */
	private Set<String> contextUniqueValueSet;
	private UniquePropertyValidation validation;
	private String isSkip;

	@Override
	public Map<String, Long> getUniqueValueMap() {
		// Fails with ERROR_UNIQUEVALUEMAP_NULL and the entity name when createUniqueValueMap has
		// not run or clearContext has already set the map to null.
		Assert.notNull(uniqueValueMap, StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getText(), StateEnum.ERROR_UNIQUEVALUEMAP_NULL.getCode(),  getFullEntityName());
		return uniqueValueMap;
	}
	
	@Override
	public void createUniqueValueMap() {
		this.uniqueValueMap = this.collectionManager.getMap(genValueMapKey());
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet;
	}
	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		this.contextUniqueValueSet = set;
	}

	@Override
	public UniquePropertyValidation getValidation() {
		return validation;
	}
	@Override
	public UniquePropertyInnerVariableValidator setValidation(UniquePropertyValidation validation) {
		this.validation = validation;
		return this;
	}
	
	@Override
	public boolean isSkipValidation() {
		// Any non-blank value means skip; setSkipValidation stores "0", and removeSkipValidation
		// stores null, which reads as not skipping.
		return StringUtil.isNotBlank(this.isSkip);
	}

	@Override
	public UniquePropertyInnerVariableValidator setSkipValidation() {
		this.isSkip = "0";
		return this;
	}

	public void removeSkipValidation() {
		this.isSkip = null;
	}
	
	/**
	 * 是否唯一性验证仅用于检测是否唯一的批量数数据。
	 */
	private Boolean singleUniqueValue = false;
	@Override
	public Boolean getSingleUniqueValue() {
		// The setter accepts null, so a null flag is reported as false.
		return Optional.ofNullable(this.singleUniqueValue).orElse(false);
	}
	public void setSingleUniqueValue(Boolean singleUniqueValue) {
		this.singleUniqueValue = singleUniqueValue;
	}
	
	private Boolean isUpdate = false;
	@Override
	public boolean isUpdate() {
		// clearContext sets this flag to null, which is reported as false here.
		return Optional.ofNullable(this.isUpdate).orElse(false);
	}
	public void setUpdate(Boolean value) {
		this.isUpdate = value;
	}

	private Boolean isTenantUnique = false;
	private String fullEntityName;
	private IRepository repository;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert;
	private Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate;
	/**
	 * 如果实体在数据库中存在相同的记录,true: 唯一判断会带上租户构成唯一; false: 只是实体唯一不带租户
	 */
	@Override
	public boolean isTenantUnique() {
		return Optional.ofNullable(this.isTenantUnique).orElse(false);
	}

	public void setTenantUnique(Boolean value) {
        isTenantUnique = value;
    }
	
	@Override
	public void setFullEntityName(String fullEntityName) {
		this.fullEntityName = fullEntityName;
	}
	@Override
	public String getFullEntityName() {
		return this.fullEntityName;
	}
	
	@Override
	public IRepository getRepository() {
		return this.repository;
	}

	public void setRepository(IRepository repository) {
		this.repository = repository;
	}

	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForInsert() {
		return existInDBExecutionForInsert;
	}

	public void setExistInDBExecutionForInsert(Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert = existInDBExecutionForInsert;
	}

	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForUpdate() {
		return existInDBExecutionForUpdate;
	}

	public void setExistInDBExecutionForUpdate(Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate = existInDBExecutionForUpdate;
	}

	@Override
	public void clearContext() {
		synchronized(lock) {
			// The parent's clearContext runs only when the context set holds at least one key.
			if(BeanUtils.isNotEmpty(this.contextUniqueValueSet)) {
				super.clearContext();
			}

			Set<String> contextUniqueValueSet = this.getContextUniqueValueSet();
			if(contextUniqueValueSet != null) {
				Iterator<String> ite = contextUniqueValueSet.iterator();
				while(ite.hasNext()) {
					String key = ite.next();
					// Goes through getUniqueValueMap, so a non-null context set with a null map
					// throws the assertion error instead of clearing.
					Long succ = this.getUniqueValueMap().remove(key);
					if(logger.isDebugEnabled()) {
						logger.debug("Validation '{}' remove uniqueValue '{}' value of map is '{}'.", getFullEntityName(), key, succ);
					}
				}
			}
			
			// The references are dropped only after the loop, because removing keys needs the map
			// and the debug log needs the entity name.
			this.uniqueValueMap = null;
			this.contextUniqueValueSet = null;
			this.validation = null;
			this.repository = null;
			this.isUpdate = null;
			this.fullEntityName = null;
			this.existInDBExecutionForInsert = null;
			this.existInDBExecutionForUpdate = null;
		}
	}

	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;
	}
}
