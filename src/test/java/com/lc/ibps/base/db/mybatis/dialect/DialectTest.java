package com.lc.ibps.base.db.mybatis.dialect;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.db.mybatis.Dialect;
import com.lc.ibps.base.db.table.factory.DatabaseFactory;

import org.junit.jupiter.api.Test;

public class DialectTest {

	@Test
	public void factoryGivesThePagingOfEachDatabase() {
		assertEquals("select * from t limit 10,5", DatabaseFactory.getDialect("mysql").getLimitString("select * from t", 10, 5));
		assertEquals("select * from ( select row_.*, rownum rownum_ from ( select * from t ) row_ ) where rownum_ <= 15 and rownum_ > 10",
				DatabaseFactory.getDialect("oracle").getLimitString("select * from t", 10, 5));
		assertEquals("select * from (select a from t limit 5 offset 10) x",
				DatabaseFactory.getDialect("postgres").getLimitString("select * from ({{pageSqlStart}}select a from t{{pageSqlEnd}}) x", 10, 5));
		Dialect mssql = DatabaseFactory.getDialect("mssql");
		assertInstanceOf(SQLServer2005Dialect.class, mssql);
		assertTrue(mssql.getLimitString("select a from t order by a", 10, 5).contains("ROW_NUMBER() OVER (order by a) as __row_number__"));
		assertTrue(mssql.getLimitString("select a from t", 10, 5).contains("BETWEEN 11 AND 15"));
		assertThrows(BaseException.class, () -> DatabaseFactory.getDialect("db2"));
	}

	@Test
	public void sqlServerDialectPagesWithTopOnly() {
		SQLServerDialect dialect = new SQLServerDialect();
		assertEquals("select top 10 * from t", dialect.getLimitString("select * from t", 0, 10));
		assertEquals("select distinct top 10 a from t", dialect.getLimitString("{{pageSqlStart}}select distinct a from t{{pageSqlEnd}}", 0, 10));
		assertThrows(UnsupportedOperationException.class, () -> dialect.getLimitString("select * from t", 10, 10));
		assertEquals("f", dialect.getDateFieldFormatString("f", ""));
		assertEquals("CONVERT(varchar(100),f,'120')", dialect.getDateFieldFormatString("f", "120"));
		assertEquals("2020-01-01", dialect.getDateValueFormatString("2020-01-01", null));
		assertEquals("CONVERT(varchar(100),'2020-01-01','120')", dialect.getDateValueFormatString("2020-01-01", "120"));
	}
}
