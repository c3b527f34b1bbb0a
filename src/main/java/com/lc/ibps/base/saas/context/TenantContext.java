/*
 * Holds the current tenant id for each thread in a TransmittableThreadLocal, which also passes the
 * value to child threads and to tasks run through its wrapped executors.
 */
package com.lc.ibps.base.saas.context;

import com.alibaba.ttl.TransmittableThreadLocal;

/**
 * 当前线程的租户。
 */
public class TenantContext {

	private static final ThreadLocal<String> TENANT_ID = new TransmittableThreadLocal<String>();

	public static String getCurrentTenantId() {
		return TENANT_ID.get();
	}

	public static void setCurrentTenantId(String tenantId) {
		TENANT_ID.set(tenantId);
	}

	/**
	 * remove drops the entry entirely, so a pooled thread does not carry a tenant into its next
	 * task.
	 */
	public static void clear() {
		TENANT_ID.remove();
	}
}
