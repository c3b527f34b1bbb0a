/*
 * Supplies the id of the current tenant.
 */
package com.lc.ibps.base.framework;

/**
 * 租户上下文。
 */
public interface ITenantContext {

	String getCurrentTenantId();
}
