/*
 * Unit tests of the paging SQL that each dialect builds. DatabaseFactory is asked for the dialect
 * of each database type, and the SQL Server dialects are checked with and without the optimized
 * paging switch, which is read through AppUtil's application context.
 */
package com.lc.ibps.base.db.mybatis.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;

import org.junit.jupiter.api.Test;
import org.springframework.context.support.GenericApplicationContext;
import org.springframework.mock.env.MockEnvironment;
import org.springframework.test.util.ReflectionTestUtils;

public class DialectTest {

	@Test
	public void factoryGivesThePagingOfEachDatabase() {
		// Offset 10 and limit 5 give limit 10,5.
		assertEquals("select * from t limit 10,5", DatabaseFactory.getDialect("mysql").getLimitString("select * from t", 10, 5));
		// Rows 11 to 15: the upper bound is 10 + 5 = 15, and the lower bound stays above the
		// offset of 10.
		assertEquals("select * from ( select row_.*, rownum rownum_ from ( select * from t ) row_ ) where rownum_ <= 15 and rownum_ > 10",
				DatabaseFactory.getDialect("oracle").getLimitString("select * from t", 10, 5));
		// The page markers are removed, and limit 5 offset 10 is placed at the end of the part
		// they enclosed.
		assertEquals("select * from (select a from t limit 5 offset 10) x",
				DatabaseFactory.getDialect("postgres").getLimitString("select * from ({{pageSqlStart}}select a from t{{pageSqlEnd}}) x", 10, 5));
		Dialect mssql = DatabaseFactory.getDialect("mssql");
		assertInstanceOf(SQLServer2005Dialect.class, mssql);
		// The query's order by becomes the ordering of ROW_NUMBER.
		assertTrue(mssql.getLimitString("select a from t order by a", 10, 5).contains("ROW_NUMBER() OVER (order by a) as __row_number__"));
		// Offset 10 and limit 5 select row numbers 11 to 15.
		assertTrue(mssql.getLimitString("select a from t", 10, 5).contains("BETWEEN 11 AND 15"));
		// A leading newline and tab before select are tolerated.
		assertTrue(mssql.getLimitString("\n\tselect a from t", 10, 5).contains("as __row_number__,  a from t )"));
		// An unsupported database type raises BaseException.
		assertThrows(BaseException.class, () -> DatabaseFactory.getDialect("db2"));
	}

	@Test
	public void sqlServerOptimizedPagingDropsTheMarkers() {
		// A throwaway context with the optimize property switched on is installed into AppUtil's
		// static context field. The previous context is put back in finally, so other tests see
		// the original.
		GenericApplicationContext context = new GenericApplicationContext();
		context.setEnvironment(new MockEnvironment().withProperty("db.mssql.page.optimize.open", "true"));
		Object current = ReflectionTestUtils.getField(AppUtil.class, "context");
		new AppUtil().setApplicationContext(context);
		try {
			// With the switch on, the markers are dropped and the order by appears both in the
			// OVER clause and inside a TOP 100 PERCENT subquery.
			assertEquals("SELECT * FROM ( SELECT TOP 100 PERCENT ROW_NUMBER() OVER (order by a) as __row_number__,  a from t order by a "
					+ ") query WHERE query.__row_number__ BETWEEN 11 AND 15 ORDER BY query.__row_number__",
					new SQLServer2005Dialect().getLimitString("{{pageSqlStart}}select a from t order by a{{pageSqlEnd}}", 10, 5));
		} finally {
			ReflectionTestUtils.setField(AppUtil.class, "context", current);
		}
	}

	@Test
	public void sqlServerDialectPagesWithTopOnly() {
		// This dialect can only add top n, placed after select or after select distinct, with any
		// leading whitespace kept. A non-zero offset throws UnsupportedOperationException.
		SQLServerDialect dialect = new SQLServerDialect();
		assertEquals("select top 10 * from t", dialect.getLimitString("select * from t", 0, 10));
		assertEquals("\n\tselect top 10 * from t", dialect.getLimitString("\n\tselect * from t", 0, 10));
		assertEquals("select distinct top 10 a from t", dialect.getLimitString("{{pageSqlStart}}select distinct a from t{{pageSqlEnd}}", 0, 10));
		assertThrows(UnsupportedOperationException.class, () -> dialect.getLimitString("select * from t", 10, 10));
		// An empty or null format returns the field or value unchanged; otherwise it is wrapped in
		// CONVERT to varchar(100) with the given style.
		assertEquals("f", dialect.getDateFieldFormatString("f", ""));
		assertEquals("CONVERT(varchar(100),f,'120')", dialect.getDateFieldFormatString("f", "120"));
		assertEquals("2020-01-01", dialect.getDateValueFormatString("2020-01-01", null));
		assertEquals("CONVERT(varchar(100),'2020-01-01','120')", dialect.getDateValueFormatString("2020-01-01", "120"));
	}
}
