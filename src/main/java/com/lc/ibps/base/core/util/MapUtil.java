/*
 * Reads a map entry as text: a null map, a missing key or a null value gives null; any other value
 * gives its toString().
 */
package com.lc.ibps.base.core.util;

import java.util.Map;

/**
 * Map 工具类。
 */
public class MapUtil {

	public static String getString(Map<String, ?> map, String key) {
		Object value = map == null ? null : map.get(key);
		return value == null ? null : value.toString();
	}
}
