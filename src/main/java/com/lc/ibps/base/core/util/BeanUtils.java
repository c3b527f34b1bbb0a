/*
 * Provides null-safe emptiness and number checks for any object.
 */
package com.lc.ibps.base.core.util;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Map;

/**
 * 对象判断工具类。
 */
public class BeanUtils {

	/**
	 * 判断对象是否为空：null、空字符串、空集合、空Map、长度为0的数组
	 */
	public static boolean isEmpty(Object object) {
		if (object == null) {
			return true;
		}
		if (object instanceof String) {
			return ((String) object).length() == 0;
		}
		if (object instanceof Collection) {
			return ((Collection<?>) object).isEmpty();
		}
		if (object instanceof Map) {
			return ((Map<?, ?>) object).isEmpty();
		}
		// Measures arrays of any element type, primitives included, through reflection.
		if (object.getClass().isArray()) {
			return Array.getLength(object) == 0;
		}
		// Any other type, such as a Number equal to 0, counts as non-empty.
		return false;
	}

	public static boolean isNotEmpty(Object object) {
		return !isEmpty(object);
	}

	/**
	 * 判断对象是否为数字（Long, Double, Float, Short, Byte...）
	 */
	public static boolean isNumber(Object object) {
		// True for every Number subclass, such as Integer, BigDecimal or AtomicLong; null gives
		// false.
		return object instanceof Number;
	}
}
