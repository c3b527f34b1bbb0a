/*
 * Formats a Date to the millisecond, using a new SimpleDateFormat on each call because that class
 * is not thread-safe.
 */
package com.lc.ibps.base.core.util.time;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期格式化工具类。
 */
public class DateFormatUtil {

	public static final String DATETIME_FORMAT = "yyyy-MM-dd HH:mm:ss.SSS";

	public static String format(Date date) {
		return new SimpleDateFormat(DATETIME_FORMAT).format(date);
	}
}
