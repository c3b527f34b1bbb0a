package com.lc.ibps.base.framework.validation;

import java.util.Map;

/**
 * 并发共享集合管理。
 */
public interface IConcurrentCollectionManager {

	/**
	 * 按键取共享的 Map，没有时创建
	 */
	Map<String, Long> getMap(String key);
}
