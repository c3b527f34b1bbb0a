/*
 * Supplies the current user's id and IP address to callers.
 */
package com.lc.ibps.api.base.context;

/**
 * 当前登录用户的上下文。
 */
public interface CurrentContext {

	String getCurrentUserId();

	String getCurrentUserIp();
}
