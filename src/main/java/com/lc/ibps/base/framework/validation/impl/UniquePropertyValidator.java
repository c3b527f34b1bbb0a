/*
 * Keeps the same validation state as the instance-field validator, but each value lives in its own
 * ThreadLocal, so threads sharing one instance see only what they set themselves.
 * createUniqueValueMap stores the map from the collection manager for the current thread, and
 * getUniqueValueMap returns null on a thread that has not called it. clearContext must run on the
 * thread that set the values. It removes that thread's recorded keys from the shared map, then
 * removes every ThreadLocal so nothing carries over to the next task on a pooled thread.
 */
package com.lc.ibps.base.framework.validation.impl;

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
public class UniquePropertyValidator extends AbstractUniquePropertyValidator {
	/**
	 * Monitor for clearContext; the interned "0" literal is the same object as the other
	 * validator's lock, so clearContext calls in both classes run one at a time.
	 */
	private final String lock = "0";
	private final static Logger logger = LoggerFactory.getLogger(UniquePropertyValidator.class);
	/**
	 * Resolves to "$UniquePropertyValidator$VALUEMAP" and is what getUniqueValueMapKey returns.
	 */
	private final static String UNIQUE_VALUE_MAP_KEY = "$" + UniquePropertyValidator.class.getSimpleName() + "$VALUEMAP";

	public UniquePropertyValidator(IConcurrentCollectionManager collectionManager) {
		super(collectionManager);
	}

	/**
	 * 当前上下文存在的唯一性验证值集合(包括正确和错误的)
	 */
	private ThreadLocal<Map<String, Long>> uniqueValueMap = new ThreadLocal<>();
	private ThreadLocal<Set<String>> contextUniqueValueSet = new ThreadLocal<>();
	private ThreadLocal<UniquePropertyValidation> validation = new ThreadLocal<>();
	private ThreadLocal<Boolean> singleUniqueValue = new ThreadLocal<>();
	private ThreadLocal<Boolean> isUpdate = new ThreadLocal<>();
	private ThreadLocal<Boolean> isTenantUnique = new ThreadLocal<>();
	private ThreadLocal<String> isSkip = new ThreadLocal<>();
	private ThreadLocal<String> fullEntityName = new ThreadLocal<>();
	private ThreadLocal<IRepository> repository = new ThreadLocal<>();
	private ThreadLocal<Function<Object, Pair<Boolean, Object>>> existInDBExecutionForInsert = new ThreadLocal<>();
	private ThreadLocal<Function<Object, Pair<Boolean, Object>>> existInDBExecutionForUpdate = new ThreadLocal<>();
	
	@Override
	public String getFullEntityName() {
		return fullEntityName.get();
	}
	
	@Override
	public void createUniqueValueMap() {
		this.uniqueValueMap.set(this.collectionManager.getMap(genValueMapKey()));
	}
	
	@Override
	public void setFullEntityName(String fullEntityName) {
		this.fullEntityName.set(fullEntityName);
	}

	@Override
	public Map<String, Long> getUniqueValueMap() {
		// Has no null check, so on a thread that never called createUniqueValueMap, or after
		// clearContext, this returns null.
		return uniqueValueMap.get();
	}

	@Override
	public Set<String> getContextUniqueValueSet() {
		return contextUniqueValueSet.get();
	}
	@Override
	public void setContextUniqueValueSet(Set<String> set) {
		this.contextUniqueValueSet.set(set);
	}

	@Override
	public boolean isSkipValidation() {
		// Any non-blank value means skip; setSkipValidation stores "0", and removeSkipValidation
		// clears this thread's value, which reads as not skipping.
		return StringUtil.isNotBlank(this.isSkip.get());
	}

	@Override
	public UniquePropertyValidator setSkipValidation() {
		this.isSkip.set("0");
		return this;
	}

	public void removeSkipValidation() {
		this.isSkip.remove();
	}
	
	/**
	 * 是否唯一性验证仅用于检测是否唯一的批量数数据。
	 */
	@Override
	public Boolean getSingleUniqueValue() {
		// An unset ThreadLocal yields null, which is reported as false; the same fallback applies
		// to isUpdate and isTenantUnique.
		return Optional.ofNullable(this.singleUniqueValue.get()).orElse(false);
	}
	public void setSingleUniqueValue(Boolean singleUniqueValue) {
		this.singleUniqueValue.set(singleUniqueValue);
	}

	@Override
	public IRepository getRepository() {
		return this.repository.get();
	}
	public void setRepository(IRepository repository) {
		this.repository.set(repository);
	}

	@Override
	public UniquePropertyValidation getValidation() {
		return this.validation.get();
	}
	@Override
	public UniquePropertyValidator setValidation(UniquePropertyValidation validation) {
		this.validation.set(validation);
		return this;
	}
	
	@Override
	public boolean isUpdate() {
		return Optional.ofNullable(this.isUpdate.get()).orElse(false);
	}
	public void setUpdate(Boolean value) {
		this.isUpdate.set(value);
	}

	@Override
	public boolean isTenantUnique() {
		return Optional.ofNullable(this.isTenantUnique.get()).orElse(false);
	}
	public void setTenantUnique(Boolean value) {
		this.isTenantUnique.set(value);
	}
	
	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForInsert() {
		return existInDBExecutionForInsert.get();
	}
	public void setExistInDBExecutionForInsert(Function<Object, Pair<Boolean, Object>> existInDBExecutionForInsert) {
		this.existInDBExecutionForInsert.set(existInDBExecutionForInsert);
	}
	
	@Override
	public Function<Object, Pair<Boolean, Object>> getExistInDBExecutionForUpdate() {
		return existInDBExecutionForUpdate.get();
	}
	public void setExistInDBExecutionForUpdate(Function<Object, Pair<Boolean, Object>> existInDBExecutionForUpdate) {
		this.existInDBExecutionForUpdate.set(existInDBExecutionForUpdate);
	}
	
	@Override
	public void clearContext() {
		synchronized(lock) {
			// The parent's clearContext runs only when this thread's context set holds at least
			// one key.
			if(BeanUtils.isNotEmpty(this.contextUniqueValueSet.get())) {
				super.clearContext();
			}
			
			Set<String> contextUniqueValueSet = this.getContextUniqueValueSet();
			if(contextUniqueValueSet != null) {
				Iterator<String> ite = contextUniqueValueSet.iterator();
				while(ite.hasNext()) {
					String key = ite.next();
					// Reads the map without a null check, so whenever a context set exists on this
					// thread, createUniqueValueMap must have run on it too.
					Long succ = this.uniqueValueMap.get().remove(key);
					if(logger.isDebugEnabled()) {
						logger.debug("Validation '{}' remove uniqueValue '{}' value of map is '{}'.", getFullEntityName(), key, succ);
					}
				}
			}
			
			// Removal comes after the loop, which still needs the map and the entity name; remove
			// drops this thread's entry entirely, so every flag falls back to false and the skip
			// flag is cleared as well.
			this.contextUniqueValueSet.remove();
			this.uniqueValueMap.remove();
			this.validation.remove();
			this.repository.remove();
			this.isUpdate.remove();
			this.fullEntityName.remove();
			this.existInDBExecutionForInsert.remove();
			this.existInDBExecutionForUpdate.remove();
			this.singleUniqueValue.remove();
			this.isTenantUnique.remove();
			this.removeSkipValidation();
		}
	}

	@Override
	public String getUniqueValueMapKey() {
		return UNIQUE_VALUE_MAP_KEY;
	}
}
