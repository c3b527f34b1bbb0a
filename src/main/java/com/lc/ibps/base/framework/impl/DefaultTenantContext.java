/*
 * Reads the current tenant id from the static TenantContext. It adds no state of its own.
 */
package com.lc.ibps.base.framework.impl;

import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.saas.context.TenantContext;

/**
 * 默认租户上下文，取当前线程的租户。
 */
public class DefaultTenantContext implements ITenantContext {

	@Override
	public String getCurrentTenantId() {
		return TenantContext.getCurrentTenantId();
	}
}
