/*
 * Throws BaseException with a caller-given code when a value is null, formatting the message only
 * when arguments are passed.
 */
package com.lc.ibps.base.core.exception;

import java.text.MessageFormat;

/**
 * 断言工具类，断言失败时抛出 {@link BaseException}。
 */
public class Assert {

	public static void notNull(Object object, String message, int code, Object... args) {
		if (object == null) {
			throw new BaseException(code, args == null || args.length == 0 ? message : MessageFormat.format(message, args));
		}
	}
}
