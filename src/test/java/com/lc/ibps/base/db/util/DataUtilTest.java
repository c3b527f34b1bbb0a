/*
 * Checks that `DataUtil.transferDataMap` turns the values of a row map, and of a map nested in it,
 * into strings in place.
 */
package com.lc.ibps.base.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Map;

import javax.sql.rowset.serial.SerialClob;

import org.junit.jupiter.api.Test;

public class DataUtilTest {

	@Test
	public void valuesTurnedIntoStrings() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		Map<String, Object> nested = new HashMap<String, Object>();
		nested.put("id", 7L);
		Map<String, Object> data = new HashMap<String, Object>();
		data.put("text", new SerialClob("long text".toCharArray()));
		data.put("day", format.parse("2020-01-05 00:00:00"));
		data.put("time", new Timestamp(format.parse("2020-01-05 10:20:30").getTime()));
		data.put("millis", Timestamp.valueOf("2023-01-02 03:04:05.678"));
		data.put("id", 5L);
		data.put("child", nested);
		data.put("name", "a");
		// The first argument is null. The map is changed in place: a Clob becomes its text, a
		// plain `Date` becomes yyyy-MM-dd, and a `Timestamp` keeps its seconds. Milliseconds show
		// only in the value that has them, and `Long` values become digits. The nested map's `id`
		// is converted too, so the conversion goes down into child maps.
		DataUtil.transferDataMap(null, data);
		assertEquals("long text", data.get("text"));
		assertEquals("2020-01-05", data.get("day"));
		assertEquals("2020-01-05 10:20:30", data.get("time"));
		assertEquals("2023-01-02 03:04:05.678", data.get("millis"));
		assertEquals("5", data.get("id"));
		assertEquals("7", nested.get("id"));
		assertEquals("a", data.get("name"));
	}
}
