/*
 * Walks a throwable's cause chain to test it against a set of types.
 */
package com.lc.ibps.base.core.util;

/**
 * 异常工具类。
 */
public class ExceptionUtil {

	/**
	 * 异常本身或其任一原因是否为给定的异常类型之一
	 */
	public static boolean isCausedBy(Throwable throwable, Class<?>[] causeTypes) {
		Throwable cause = throwable;
		while (cause != null) {
			for (Class<?> causeType : causeTypes) {
				if (causeType.isInstance(cause)) {
					return true;
				}
			}
			// Stops when a throwable names itself as its cause; a RuntimeException wrapping an
			// SQLException matches SQLException on the second step.
			cause = cause.getCause() == cause ? null : cause.getCause();
		}
		return false;
	}
}
