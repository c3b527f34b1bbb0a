/*
 * Calls the static `Ognl` helpers that mapper XML expressions use. It covers emptiness checks on
 * strings, maps, arrays and lists, adding an alias prefix to order-by and tenant clauses, and date
 * formatting for each database.
 */
package com.lc.ibps.base.db.ognl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;

import org.junit.jupiter.api.Test;

public class OgnlTest {

	@Test
	public void helpersAsMapperXmlCallsThem() throws Exception {
		assertFalse(Ognl.isNotEmpty(""));
		assertFalse(Ognl.isNotEmpty(Collections.emptyMap()));
		assertFalse(Ognl.isNotEmpty(new Object[0]));
		assertTrue(Ognl.isNotEmpty(Collections.singletonList("a")));
		// Each comma-separated item is trimmed and given the "t." prefix, and its sort direction
		// is kept. For example, "a desc, b" becomes "t.a desc,t.b".
		assertEquals("t.a desc,t.b", Ognl.OrderByAddPrefix("a desc, b", "t"));
		assertEquals("t.TENANT_ID_ = ?", Ognl.repTatentIdAddPrefix("TENANT_ID_ = ?", "t"));
		assertEquals("TO_TIMESTAMP(f,'yyyy-MM')", Ognl.dateFieldFormat("f", "postgres", "yyyy-MM"));
		assertEquals("DATE_FORMAT('2020-01','%Y-%m')", Ognl.dateValueFormat("2020-01", "mysql", "%Y-%m"));
		// For oracle with a null format, the field comes back unchanged.
		assertEquals("f", Ognl.dateFieldFormat("f", "oracle", null));
	}
}
