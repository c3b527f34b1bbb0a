/*
 * Null-safe emptiness check for collections; a null collection counts as empty.
 */
package com.lc.ibps.base.core.util;

import java.util.Collection;

/**
 * 集合工具类。
 */
public class Collections {

	public static boolean isEmpty(Collection<?> collection) {
		return collection == null || collection.isEmpty();
	}
}
