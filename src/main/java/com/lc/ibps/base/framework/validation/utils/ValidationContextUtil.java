/*
 * Holds one map unique-property validator per thread for later retrieval, then runs its
 * after-invoke step and clears it.
 */
package com.lc.ibps.base.framework.validation.utils;

import com.alibaba.ttl.TransmittableThreadLocal;
import com.lc.ibps.base.framework.validation.map.MapUniquePropertyValidator;

public class ValidationContextUtil {

	/**
	 * The transmittable variant also carries the value into TTL-wrapped pool tasks.
	 */
	private static final ThreadLocal<MapUniquePropertyValidator> contextLocal = new TransmittableThreadLocal<MapUniquePropertyValidator>();
	
	public static void setLocal(MapUniquePropertyValidator uniqueValidator) {
		contextLocal.set(uniqueValidator);
	}
	
	public static MapUniquePropertyValidator getLocal() {
		return contextLocal.get();
	}
	
	/**
	 * 调用当前线程校验器的后置处理，并清除线程变量
	 */
	public static void processAfterInvoke() {
		MapUniquePropertyValidator uniqueValidator = contextLocal.get();
		if (uniqueValidator != null) {
			uniqueValidator.processAfterInvoke();
			// Cleared after the hook so later work on a pooled thread doesn't see this validator.
			contextLocal.remove();
		}		
	}

}
