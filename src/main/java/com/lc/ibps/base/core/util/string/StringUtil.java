/*
 * Null-tolerant string helpers for concatenating, checking for empty or blank text, and joining.
 */
package com.lc.ibps.base.core.util.string;

import java.util.List;

/**
 * 字符串工具类。
 */
public class StringUtil {

	/**
	 * 按顺序拼接对象的字符串形式，null 拼接为 "null"
	 */
	public static String build(Object... objects) {
		StringBuilder builder = new StringBuilder();
		// A null varargs array yields an empty string.
		if (objects != null) {
			for (Object obj : objects) {
				builder.append(obj);
			}
		}
		return builder.toString();
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	public static boolean isBlank(String str) {
		// trim() strips every character up to U+0020, so "  " is blank though not empty.
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotBlank(String str) {
		return !isBlank(str);
	}

	public static String join(List<String> list, String separator) {
		if (list == null) {
			return "";
		}
		return String.join(separator, list);
	}
}
