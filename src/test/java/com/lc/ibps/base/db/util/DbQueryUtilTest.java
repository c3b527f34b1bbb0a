/*
 * Checks how `DbQueryUtil` reads query-type codes. A code decides the parameter name, the compare
 * operator and how the raw value becomes a like pattern, a date or a date range.
 */
package com.lc.ibps.base.db.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.api.base.query.QueryOP;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.junit.jupiter.api.Test;

public class DbQueryUtilTest {

	@Test
	public void fieldNamesAndCompares() {
		// The table alias is dropped from the field. A DLS code gives a "begin_" name and DGT
		// gives "end_".
		assertEquals("begin_created", DbQueryUtil.getField("DLS", "t.created"));
		assertEquals("end_created", DbQueryUtil.getField("DGT", "created"));
		// SMV adds "_" and five digits to the name.
		assertTrue(DbQueryUtil.getField("SMV", "name").matches("name_\\d{5}"));
		assertEquals("name", DbQueryUtil.getField("S", "t.name"));
		// These codes map as follows: SL to LIKE, DLS to GREAT_EQUAL, NGT to LESS, and plain S to
		// EQUAL.
		assertEquals(QueryOP.LIKE, DbQueryUtil.getCompare("SL"));
		assertEquals(QueryOP.GREAT_EQUAL, DbQueryUtil.getCompare("DLS"));
		assertEquals(QueryOP.LESS, DbQueryUtil.getCompare("NGT"));
		assertEquals(QueryOP.EQUAL, DbQueryUtil.getCompare("S"));
	}

	@Test
	public void valuesByQueryType() throws Exception {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		// SL wraps the value in % on both sides. SLL adds % only on the left and SLR only on the
		// right, while `getRealObjValue` returns the value without any %.
		assertEquals("%ab%", DbQueryUtil.getObjValue("SL", "ab"));
		assertEquals("%ab", DbQueryUtil.getObjValue("SLL", "ab"));
		assertEquals("ab%", DbQueryUtil.getObjValue("SLR", "ab"));
		assertEquals("ab", DbQueryUtil.getRealObjValue("SL", "ab", null));
		// D reads a value given to the minute, so seconds and milliseconds are zero.
		assertEquals(format.parse("2020-01-05 10:20:00.000"), DbQueryUtil.getObjValue("D", "2020-01-05 10:20"));
		// DG with an explicit pattern and true moves the date to the last millisecond of that day.
		assertEquals(format.parse("2020-01-05 23:59:59.999"), DbQueryUtil.getObjValue("DG", "05/01/2020", "dd/MM/yyyy", true));
		@SuppressWarnings("unchecked")
		List<Date> range = (List<Date>) DbQueryUtil.getObjValue("DR", "2020-01,2020-05");
		assertEquals(format.parse("2020-01-01 00:00:00.000"), range.get(0));
		assertEquals(format.parse("2020-05-31 23:59:59.999"), range.get(1));
	}
}
