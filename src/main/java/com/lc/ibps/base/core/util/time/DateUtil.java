/*
 * Parses date strings into Date. When no pattern is given, it guesses one from the string's
 * length. It can also move the result to the last millisecond of the period the string names.
 */
package com.lc.ibps.base.core.util.time;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.string.StringUtil;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 日期解析工具类。
 */
public class DateUtil {

	public static Date parseWithoutYear(String value, String datefmt) {
		return parseWithoutYear(value, datefmt, false);
	}

	/**
	 * 按格式解析日期，格式为空时按值的形式推断
	 * @param isSame true 时返回值所表示时间段的最后时刻，如 2020-05 为五月末
	 */
	public static Date parseWithoutYear(String value, String datefmt, Boolean isSame) {
		if (StringUtil.isBlank(value)) {
			return null;
		}
		value = value.trim();
		String format = StringUtil.isBlank(datefmt) ? guessFormat(value) : datefmt;
		SimpleDateFormat dateFormat = new SimpleDateFormat(format);
		// Strict parsing rejects values such as 2020-13 instead of rolling them into the next
		// year; the ParseException is rethrown wrapped in BaseException.
		dateFormat.setLenient(false);
		Date date;
		try {
			date = dateFormat.parse(value);
		} catch (ParseException e) {
			throw new BaseException(e);
		}
		// A null isSame counts as false, so the start of the period is returned.
		if (!Boolean.TRUE.equals(isSame)) {
			return date;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		// Adds one unit of the finest field, then steps back 1 ms: 2020-05 becomes 2020-06-01
		// 00:00:00.000, then 2020-05-31 23:59:59.999.
		calendar.add(getSmallestField(format), 1);
		calendar.add(Calendar.MILLISECOND, -1);
		return calendar.getTime();
	}

	private static String guessFormat(String value) {
		switch (value.length()) {
		case 4:
			return "yyyy";
		case 7:
			return "yyyy-MM";
		case 13:
			return "yyyy-MM-dd HH";
		case 16:
			return "yyyy-MM-dd HH:mm";
		case 19:
			return "yyyy-MM-dd HH:mm:ss";
		// Any other length, including 10, falls back to the date-only pattern.
		default:
			return "yyyy-MM-dd";
		}
	}

	private static int getSmallestField(String format) {
		// Checks run from the finest field to the coarsest; lowercase m is minute and uppercase M
		// is month, so yyyy-MM-dd yields DATE.
		if (format.contains("s")) {
			return Calendar.SECOND;
		} else if (format.contains("m")) {
			return Calendar.MINUTE;
		} else if (format.contains("H") || format.contains("h")) {
			return Calendar.HOUR_OF_DAY;
		} else if (format.contains("d")) {
			return Calendar.DATE;
		} else if (format.contains("M")) {
			return Calendar.MONTH;
		}
		return Calendar.YEAR;
	}
}
