/*
 * Boot test that starts the whole application against a PostgreSQL database and checks the wiring.
 * Each named bean must be the expected MyBatis or PostgreSQL-specific type, and the injected
 * JdbcTemplate must reach a database named test through the dynamic data source.
 */
package com.lc.ibps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;

import com.lc.ibps.base.datasource.dynamic.DynamicDataSource;
import com.lc.ibps.base.datasource.util.DbUtil;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.mybatis.CommonDao;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.mybatis.dialect.PostgreSQLDialect;
import com.lc.ibps.base.db.mybatis.spring.MybatisMapperRefresh;
import com.lc.ibps.base.db.table.impl.postgre.PostgreIndexOperator;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableMeta;
import com.lc.ibps.base.db.table.impl.postgre.PostgreTableOperator;

import org.apache.ibatis.session.SqlSessionFactory;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.SqlSessionTemplate;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
public class ApplicationTest {

	@Autowired
	private ApplicationContext context;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@Test
	public void contextStartsOnPostgreSQL() {
		assertInstanceOf(SqlSessionFactory.class, context.getBean("sqlSessionFactory"));
		assertInstanceOf(SqlSessionTemplate.class, context.getBean("sqlSessionTemplate"));
		// The table meta, the table and index operators, and the dialect must all be the
		// PostgreSQL implementations, matching the database the test connects to.
		assertInstanceOf(PostgreTableMeta.class, context.getBean("tableMeta"));
		assertInstanceOf(PostgreTableOperator.class, context.getBean("tableOperator"));
		assertInstanceOf(PostgreIndexOperator.class, context.getBean("indexOperator"));
		assertInstanceOf(PostgreSQLDialect.class, context.getBean("dialect"));
		assertInstanceOf(CommonDao.class, context.getBean("commonDao"));
		assertInstanceOf(JdbcTemplateProvider.class, context.getBean("jdbcTemplateProvider"));
		assertInstanceOf(MybatisTemplateProvider.class, context.getBean("mybatisTemplateProvider"));
		assertInstanceOf(MybatisMapperRefresh.class, context.getBean("mybatisMapperRefresh"));

		// The default JdbcTemplate must be backed by the routing DynamicDataSource.
		assertInstanceOf(DynamicDataSource.class, jdbcTemplate.getDataSource());
		// current_database() confirms which database the connection actually reached.
		assertEquals("test", jdbcTemplate.queryForObject("select current_database()", String.class));
		// A null alias is expected to resolve to the public schema.
		assertEquals("public", DbUtil.getDBSchemaByAlias(null));
	}
}
