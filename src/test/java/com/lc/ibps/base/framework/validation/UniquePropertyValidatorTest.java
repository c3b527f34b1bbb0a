/*
 * Tests validators that report "value already exists" errors into a Spring binding result. A bean
 * validator gets a `UniquePropertyValidation`, made of an entity class and a column, and two
 * functions: one says whether a value is in the database on insert, the other on update. Values
 * that pass are also held in a shared registry until `clearContext` releases them, so any other
 * context that checks the same value fails in the meantime. A tenant-unique validator keeps such
 * values apart per tenant. The map validator queries a real table instead, applying its filters
 * and the tenant's schema.
 */
package com.lc.ibps.base.framework.validation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.api.base.query.QueryOP;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyInnerVariableValidator;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;
import com.lc.ibps.base.framework.validation.map.MapUniquePropertyValidator;
import com.lc.ibps.base.framework.validation.utils.ValidationContextUtil;
import com.lc.ibps.base.saas.context.TenantContext;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationContext;
import org.springframework.data.util.Pair;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.validation.BeanPropertyBindingResult;
import org.springframework.validation.ObjectError;
import org.springframework.validation.Validator;

/**
 * The schema prefix "t_" makes tenant "beta" resolve to schema t_beta in the map test.
 */
@SpringBootTest(properties = { "com.lc.saas.tenant.enabled=true", "com.lc.saas.tenant.schema-prefix=t_" })
public class UniquePropertyValidatorTest {

	public static class Role {
		private String id;
		private String code;

		Role(String id, String code) {
			this.id = id;
			this.code = code;
		}
	}

	@Autowired
	private ApplicationContext context;

	// Both inner-variable validators are built on this one manager, so each sees the values the
	// other holds.
	@Autowired
	@Qualifier("defaultConcurrentCollectionManager")
	private IConcurrentCollectionManager collectionManager;

	// The column is mapped to the `code` property, with `code_` as its column name and 编码 as its
	// label. That label appears in every error message.
	private UniquePropertyValidation validation() {
		return UniquePropertyValidation.createUniquePropertyValidation(Role.class, new DefaultColumn("code", "code_", "编码"));
	}

	// Each call takes a bean from the context and sets the validation and both functions on it. On
	// insert only the code "dup" counts as already in the database, and on update nothing does.
	private UniquePropertyValidator validator() {
		UniquePropertyValidator validator = context.getBean(UniquePropertyValidator.class);
		validator.setValidation(validation());
		validator.setExistInDBExecutionForInsert(role -> Pair.of("dup".equals(((Role) role).code), role));
		validator.setExistInDBExecutionForUpdate(role -> Pair.of(false, role));
		return validator;
	}

	// Runs the validator against a fresh binding result and returns only the default messages of
	// all errors, so that tests compare plain strings.
	private List<String> validate(Validator validator, Object target) {
		BeanPropertyBindingResult errors = new BeanPropertyBindingResult(target, "target");
		validator.validate(target, errors);
		return errors.getAllErrors().stream().map(ObjectError::getDefaultMessage).collect(Collectors.toList());
	}

	@Test
	public void insertAndUpdateUseTheirFunctions() {
		UniquePropertyValidator validator = validator();
		// The insert function reports "dup" as existing. "new" passes and stays held by this
		// validator's context.
		assertEquals(Arrays.asList("唯一值'编码'='dup'已存在"), validate(validator, new Role("1", "dup")));
		assertEquals(Arrays.asList(), validate(validator, new Role("2", "new")));
		validator.setUpdate(true);
		// In update mode the update function is used, and it reports nothing, so "dup" passes.
		assertEquals(Arrays.asList(), validate(validator, new Role("1", "dup")));
		// Clearing releases the held values, so later tests do not collide with them.
		validator.clearContext();
	}

	@Test
	public void duplicatesInOneBatch() {
		UniquePropertyValidator validator = validator();
		List<Role> batch = Arrays.asList(new Role("1", "a"), new Role("2", "a"), new Role("3", "dup"));
		// In a list, the second "a" collides with the first one in the same batch, and "dup" is
		// reported by the insert function. That gives two messages.
		assertEquals(Arrays.asList("唯一值'编码'='a'已存在", "唯一值'编码'='dup'已存在"), validate(validator, batch));
		validator.clearContext();
		validator = validator();
		validator.setSingleUniqueValue(true);
		// With the single-unique-value flag set, the same batch yields only the "a" message.
		assertEquals(Arrays.asList("唯一值'编码'='a'已存在"), validate(validator, batch));
		validator.clearContext();
	}

	/**
	 * 在另一个线程（上下文）中验证并清除上下文
	 */
	private List<String> validateInOtherThread(String tenantId, Role role) throws Exception {
		// `get()` blocks until the pool thread finishes and rethrows any failure wrapped in
		// `ExecutionException`.
		return CompletableFuture.supplyAsync(() -> {
			TenantContext.setCurrentTenantId(tenantId);
			UniquePropertyValidator validator = validator();
			// Tenant uniqueness is switched on only when a tenant id is given; with null, the
			// check is against values held without a tenant.
			validator.setTenantUnique(tenantId != null);
			List<String> messages = validate(validator, role);
			validator.clearContext();
			TenantContext.clear();
			return messages;
		}).get();
	}

	@Test
	public void valueHeldByAnotherContext() throws Exception {
		UniquePropertyValidator first = validator();
		assertEquals(Arrays.asList(), validate(first, new Role("1", "held")));
		// The first validator still holds "held", so the same value checked from another thread is
		// refused.
		assertEquals(Arrays.asList("唯一值'编码'='held'已存在"), validateInOtherThread(null, new Role("2", "held")));
		first.clearContext();
		// After the first context is cleared, the same check passes.
		assertEquals(Arrays.asList(), validateInOtherThread(null, new Role("2", "held")));

		UniquePropertyInnerVariableValidator inner = new UniquePropertyInnerVariableValidator(collectionManager).setValidation(validation());
		inner.setExistInDBExecutionForInsert(role -> Pair.of(false, role));
		UniquePropertyInnerVariableValidator other = new UniquePropertyInnerVariableValidator(collectionManager).setValidation(validation());
		other.setExistInDBExecutionForInsert(role -> Pair.of(false, role));
		assertEquals(Arrays.asList(), validate(inner, new Role("1", "x")));
		// `other` has a function that reports nothing in the database, yet it fails. The only
		// source of the conflict is "x" held by `inner` in the shared manager.
		assertEquals(Arrays.asList("唯一值'编码'='x'已存在"), validate(other, new Role("2", "x")));
		inner.clearContext();
		assertEquals(Arrays.asList(), validate(other, new Role("2", "x")));
		other.clearContext();
	}

	@Test
	public void skipTenantAndMissingFunction() throws Exception {
		// A validator with skipping set returns no errors, even for "dup".
		UniquePropertyValidator skipped = validator().setSkipValidation();
		assertEquals(Arrays.asList(), validate(skipped, new Role("1", "dup")));

		UniquePropertyValidator first = validator();
		first.setTenantUnique(true);
		TenantContext.setCurrentTenantId("t1");
		assertEquals(Arrays.asList(), validate(first, new Role("1", "shared")));
		TenantContext.clear();
		// "shared" is held for tenant t1, so tenant t2 may use it.
		assertEquals(Arrays.asList(), validateInOtherThread("t2", new Role("2", "shared")));
		// Within t1 the held value clashes, even from another thread.
		assertEquals(Arrays.asList("唯一值'编码'='shared'已存在"), validateInOtherThread("t1", new Role("2", "shared")));
		first.clearContext();

		UniquePropertyInnerVariableValidator inner = new UniquePropertyInnerVariableValidator(collectionManager).setValidation(validation());
		// With no insert function set, the validator reports an error that names the missing
		// function rather than throwing.
		assertEquals(Arrays.asList("Function 'ExistInDBExecutionForInsert' is null."), validate(inner, new Role("1", "y")));
		inner.setUpdate(true);
		assertEquals(Arrays.asList("Function 'ExistInDBExecutionForUpdate' is null."), validate(inner, new Role("1", "y")));
		inner.clearContext();
	}

	@Test
	public void mapDataCheckedInTheDatabase() {
		JdbcTemplate jdbcTemplate = context.getBean(JdbcTemplate.class);
		jdbcTemplate.execute("drop table if exists t_ibps_unique");
		jdbcTemplate.execute("create table t_ibps_unique (id_ varchar(20), code_ varchar(20), tenant_ varchar(20))");
		jdbcTemplate.update("insert into t_ibps_unique values ('1', 'c1', 'a')");
		// Each row is checked by running a query against `t_ibps_unique`, with `id_` as the key
		// column and `code_` as the unique column.
		UniquePropertyValidation validation = UniquePropertyValidation.createUniquePropertyValidation(new DefaultColumn("id", "id_", "主键"),
				"t_ibps_unique", "t_ibps_unique", new DefaultColumn("code", "code_", "编码"));

		MapUniquePropertyValidator validator = context.getBean(MapUniquePropertyValidator.class);
		validator.setValidation(validation);
		// Registering the validator as the thread-local one lets `processAfterInvoke` release it,
		// which the null check below confirms.
		ValidationContextUtil.setLocal(validator);
		// Row 1 already has c1, so a new row with id 2 and c1 gives one error, and c2 gives none.
		assertEquals(1, validate(validator, row("2", "c1")).size());
		assertEquals(0, validate(validator, row("3", "c2")).size());
		validator.setUpdate(true);
		// In update mode, row 1 keeping its own c1 is not a duplicate.
		assertEquals(0, validate(validator, row("1", "c1")).size());
		ValidationContextUtil.processAfterInvoke();
		assertNull(ValidationContextUtil.getLocal());

		// The filter adds `tenant_` = 'b' to the query. The only c1 row belongs to tenant 'a', so
		// row 2 passes.
		validation.setFilterProperties(new ArrayList<>(Arrays.asList(new QueryField("tenant_", "b", QueryOP.EQUAL))));
		MapUniquePropertyValidator other = context.getBean(MapUniquePropertyValidator.class);
		other.setValidation(validation);
		assertEquals(0, validate(other, row("2", "c1")).size());

		// 租户的数据在其 schema 中查询
		jdbcTemplate.execute("create schema if not exists t_beta");
		jdbcTemplate.execute("drop table if exists t_beta.t_ibps_unique");
		jdbcTemplate.execute("create table t_beta.t_ibps_unique (like t_ibps_unique)");
		jdbcTemplate.update("insert into t_beta.t_ibps_unique values ('9', 'c9', 'b')");
		// With no tenant set, the default schema's table is queried, and it has no c9.
		assertEquals(0, validate(other, row("5", "c9")).size());
		TenantContext.setCurrentTenantId("beta");
		// With tenant beta, the query goes to t_beta, whose row has c9 and tenant 'b', so it is
		// reported.
		assertEquals(1, validate(other, row("5", "c9")).size());
		TenantContext.clear();
		// `other` was never set as the thread-local validator, so its context is released by
		// calling it directly.
		other.processAfterInvoke();
	}

	private Map<String, Object> row(String id, String code) {
		Map<String, Object> row = new HashMap<String, Object>();
		row.put("id", id);
		row.put("code", code);
		return row;
	}
}
