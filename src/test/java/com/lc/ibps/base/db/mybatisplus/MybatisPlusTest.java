/*
 * Exercises MyBatis-Plus against a real table. A mapper is scanned only from this test, and audit
 * columns are filled from the current user held in `ThreadCurrentContext`. Each test rebuilds the
 * table and sets user u1 with its IP before it runs, then clears the context afterwards. The first
 * test checks which fields are filled on insert and which on update. The second checks that paging
 * is set up for PostgreSQL and returns the right slice and total.
 */
package com.lc.ibps.base.db.mybatisplus;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.annotation.FieldFill;
import com.baomidou.mybatisplus.annotation.IdType;
import com.baomidou.mybatisplus.annotation.TableField;
import com.baomidou.mybatisplus.annotation.TableId;
import com.baomidou.mybatisplus.annotation.TableName;
import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.lc.ibps.base.stubs.ThreadCurrentContext;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.TestConfiguration;
import org.springframework.jdbc.core.JdbcTemplate;

@SpringBootTest
public class MybatisPlusTest {

	@TestConfiguration
	@MapperScan(basePackageClasses = MybatisPlusTest.class, annotationClass = TestMapper.class)
	static class MapperConfig {
	}

	@Retention(RetentionPolicy.RUNTIME)
	@interface TestMapper {
	}

	@TestMapper
	public interface UserMapper extends BaseMapper<User> {
	}

	/**
	 * With `IdType.INPUT` the caller must set the id before inserting. Fields marked `INSERT` are
	 * filled when a row is inserted, and fields marked `UPDATE` when it is updated.
	 */
	@TableName("t_ibps_user")
	public static class User {
		@TableId(type = IdType.INPUT)
		public Long id;
		public String name;
		@TableField(fill = FieldFill.INSERT)
		public String createBy;
		@TableField(fill = FieldFill.INSERT)
		public String createIp;
		@TableField(fill = FieldFill.INSERT)
		public Date createTime;
		@TableField(fill = FieldFill.INSERT)
		public String deleted;
		@TableField(fill = FieldFill.UPDATE)
		public String updateBy;
		@TableField(fill = FieldFill.UPDATE)
		public String updateIp;
		@TableField(fill = FieldFill.UPDATE)
		public Date updateTime;
	}

	@Autowired
	private UserMapper userMapper;

	@Autowired
	private ThreadCurrentContext currentContext;

	@Autowired
	private JdbcTemplate jdbcTemplate;

	@BeforeEach
	public void createTable() {
		// Dropping and recreating the table gives every test an empty table, so ids 1 to 5 never
		// collide with earlier runs.
		jdbcTemplate.execute("drop table if exists t_ibps_user");
		jdbcTemplate.execute("create table t_ibps_user (id bigint primary key, name varchar(50), create_by varchar(64), create_ip varchar(64), "
				+ "create_time timestamp, deleted varchar(1), update_by varchar(64), update_ip varchar(64), update_time timestamp)");
		// The insert and update fills read this user name and IP.
		currentContext.setCurrentUser("u1", "10.0.0.1");
	}

	@AfterEach
	public void clearUser() {
		// Clearing stops the user bound to this thread from reaching the next test.
		currentContext.clear();
	}

	/**
	 * Only the id and name are set; every audit field is left to the fill logic.
	 */
	private User insert(long id) {
		User user = new User();
		user.id = id;
		user.name = "n" + id;
		userMapper.insert(user);
		return user;
	}

	@Test
	public void insertAndUpdateFillAuditFields() {
		insert(1);
		User saved = userMapper.selectById(1L);
		assertEquals("u1", saved.createBy);
		assertEquals("10.0.0.1", saved.createIp);
		assertNotNull(saved.createTime);
		// The insert fills `deleted` with "N`, but leaves the update-only fields null.
		assertEquals("N", saved.deleted);
		assertNull(saved.updateBy);

		// Switching the user before the update shows that update fills take the current user
		// rather than the creator.
		currentContext.setCurrentUser("u2", "10.0.0.2");
		saved.name = "changed";
		userMapper.updateById(saved);
		User updated = userMapper.selectById(1L);
		assertEquals("u2", updated.updateBy);
		assertEquals("10.0.0.2", updated.updateIp);
		assertNotNull(updated.updateTime);
		// `createBy` keeps u1 because insert-only fields are not refilled on update.
		assertEquals("u1", updated.createBy);
	}

	@Test
	public void selectPageUsesPostgreSQLPaging() {
		for (long id = 1; id <= 5; id++) {
			insert(id);
		}
		// The pagination interceptor reports PostgreSQL as its database type.
		assertEquals(DbType.POSTGRE_SQL, new MybatisPlusPaginationInnerInterceptor().getDbType());
		// `Page(2, 2)` asks for page 2 of size 2. Out of 5 rows that is rows 3 and 4, while the
		// total comes from a separate count of all 5.
		Page<User> page = userMapper.selectPage(new Page<User>(2, 2), null);
		assertEquals(5, page.getTotal());
		assertEquals(2, page.getRecords().size());
	}
}
