package com.lc.ibps.base.stubs;

import com.lc.ibps.api.base.context.CurrentContext;

import org.springframework.stereotype.Component;

/**
 * 替身：平台的登录用户上下文不在本模块中，这里由调用方为当前线程设置用户ID和IP。
 */
@Component
public class ThreadCurrentContext implements CurrentContext {

	private static final ThreadLocal<String[]> USER = new ThreadLocal<String[]>();

	public void setCurrentUser(String userId, String userIp) {
		USER.set(new String[] { userId, userIp });
	}

	public void clear() {
		USER.remove();
	}

	@Override
	public String getCurrentUserId() {
		return USER.get() == null ? null : USER.get()[0];
	}

	@Override
	public String getCurrentUserIp() {
		return USER.get() == null ? null : USER.get()[1];
	}
}
