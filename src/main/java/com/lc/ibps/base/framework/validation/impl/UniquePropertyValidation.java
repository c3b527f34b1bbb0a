/*
 * Describes one uniqueness rule: the entity's short and full name, its primary key column, the
 * columns whose values must be unique together, and extra query filters, and builds the
 * ObjectError reported when the rule is broken. Every factory and constructor ends in one of two
 * full constructors, one taking an entity class and one taking explicit names. When no unique
 * columns are given the key column becomes the only unique column, and without an explicit key the
 * shared default column id / id_ is used. The error builders read column values from the data
 * object by reflection, localize them, and wrap the message in a UniquePropertyObjectError that
 * points back to this rule.
 */
package com.lc.ibps.base.framework.validation.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ReflectUtil;

import com.lc.ibps.api.base.constants.StateEnum;
import com.lc.ibps.api.base.query.QueryField;
import com.lc.ibps.base.core.exception.Assert;
import com.lc.ibps.base.core.exception.BaseException;
import com.lc.ibps.base.core.util.BeanUtils;
import com.lc.ibps.base.core.util.Collections;
import com.lc.ibps.base.core.util.I18nUtil;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.db.table.model.DefaultColumn;
import com.lc.ibps.base.framework.table.model.Column;
import com.lc.ibps.base.framework.validation.IValidationObjectError;
import com.lc.ibps.base.framework.validation.Validation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.validation.ObjectError;

public class UniquePropertyValidation implements Validation {
	/**
	 * One static instance shared by every rule built without an explicit key column, so changing
	 * it would affect all of them.
	 */
	private static Column defaultPkProperty = new DefaultColumn("id", "id_", "主键");
	private String name;
	private String fullName;
	private Column pkProperty;
	
	/**
	 * Starts empty so constructors and setUniqueProperties can append to it; it keeps insertion
	 * order, except that addUniqueProperty moves a re-added column to the end.
	 */
	private List<Column> uniqueProperties = new ArrayList<>();
	private List<QueryField> filterProperties = new ArrayList<>();
	
	/**
	 * The factories only forward to the matching constructor; the list forms without a key column
	 * pass defaultPkProperty themselves.
	 */
	public static UniquePropertyValidation createUniquePropertyValidation(Class entity, Column ...uniqueProperties) {
		return new UniquePropertyValidation(entity, uniqueProperties);
	}
	public static UniquePropertyValidation createUniquePropertyValidation(Class entity, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		return new UniquePropertyValidation(defaultPkProperty, entity, uniqueProperties, filterProperties);
	}
	
	public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty, Class entity, Column ...uniqueProperties) {
		return new UniquePropertyValidation(pkProperty, entity, uniqueProperties);
	}
	public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty, Class entity, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		return new UniquePropertyValidation(pkProperty, entity, uniqueProperties, filterProperties);
	}
	
	public static UniquePropertyValidation createUniquePropertyValidation(String name, String fullName, Column ...uniqueProperties) {
		return new UniquePropertyValidation(name, fullName, uniqueProperties);
	}
	public static UniquePropertyValidation createUniquePropertyValidation(String name, String fullName, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		return new UniquePropertyValidation(defaultPkProperty, name, fullName, uniqueProperties, filterProperties);
	}
	
	public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty, String name, String fullName, Column ...uniqueProperties) {
		return new UniquePropertyValidation(pkProperty, name, fullName, uniqueProperties);
	}
	public static UniquePropertyValidation createUniquePropertyValidation(Column pkProperty, String name, String fullName, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		return new UniquePropertyValidation(pkProperty, name, fullName, uniqueProperties, filterProperties);
	}

	public UniquePropertyValidation() {}
	
	public UniquePropertyValidation(Class entity, Column ...uniqueProperties){
		this(defaultPkProperty, entity, uniqueProperties);
	}
	public UniquePropertyValidation(Class entity, List<Column> uniqueProperties){
		this(defaultPkProperty, entity, uniqueProperties, null);
	}

	public UniquePropertyValidation(Column pkProperty, Class entity, Column ...uniqueProperties){
		// Arrays.asList turns an empty varargs call into an empty list, which makes the key column
		// the unique column below.
		this(pkProperty, entity, Arrays.asList(uniqueProperties), null);
	}
	public UniquePropertyValidation(Column pkProperty, Class entity, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		Assert.notNull(pkProperty, StateEnum.ERROR_PARAMETER_PKPROPERTY_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_PKPROPERTY_REQUIRED.getCode());
		Assert.notNull(entity, StateEnum.ERROR_PARAMETER_ENTITY_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_ENTITY_REQUIRED.getCode());
		
		// For a class com.example.Order, name becomes "Order" and fullName "com.example.Order";
		// name is the object name of every error this rule creates.
		this.setName(entity.getSimpleName());
		this.setFullName(entity.getName());
		this.setPkProperty(pkProperty);
		// A null or empty list makes the key column the only unique column; otherwise the elements
		// are copied into this rule's own list, so later changes to the caller's list do not reach
		// it.
		if(BeanUtils.isEmpty(uniqueProperties)) {
			this.addUniqueProperty(pkProperty);
		} else {
			this.uniqueProperties.addAll(uniqueProperties);
		}
		// A null filter list leaves the empty default in place, so the filter list is never null
		// after construction.
		if(BeanUtils.isNotEmpty(filterProperties)) {
			this.filterProperties.addAll(filterProperties);
		}
	}
	
	public UniquePropertyValidation(String name, String fullName, Column ...uniqueProperties){
		this(defaultPkProperty, name, fullName, uniqueProperties);
	}
	public UniquePropertyValidation(Column pkProperty, String name, String fullName, Column ...uniqueProperties){
		this(pkProperty, name, fullName, Arrays.asList(uniqueProperties), null);
	}
	/**
	 * Same steps as the class-based constructor, except that name and full name are required
	 * arguments and are asserted non-null.
	 */
	public UniquePropertyValidation(Column pkProperty, String name, String fullName, List<Column> uniqueProperties, List<QueryField> filterProperties) {
		Assert.notNull(pkProperty, StateEnum.ERROR_PARAMETER_PKPROPERTY_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_PKPROPERTY_REQUIRED.getCode());
		Assert.notNull(name, StateEnum.ERROR_PARAMETER_NAME_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_NAME_REQUIRED.getCode());
		Assert.notNull(fullName, StateEnum.ERROR_PARAMETER_FULLNAME_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_FULLNAME_REQUIRED.getCode());
		
		this.setName(name);
		this.setFullName(fullName);
		this.setPkProperty(pkProperty);
		if(BeanUtils.isEmpty(uniqueProperties)) {
			this.addUniqueProperty(pkProperty);
		} else {
			this.uniqueProperties.addAll(uniqueProperties);
		}
		if(BeanUtils.isNotEmpty(filterProperties)) {
			this.filterProperties.addAll(filterProperties);
		}
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ObjectError createUniquePropertyConcurrentError(Object dataObject, List<Column> uniqueProperties) {
		// A null data object fails the assertion; a null or empty column list throws BaseException
		// with ERROR_SQL_PARAMETER_UNIQUEPROPERTYNAMES_REQUIRED.
		Assert.notNull(dataObject, StateEnum.ERROR_PARAMETER_DATAOBJECT_REQUIRED.getText(), StateEnum.ERROR_PARAMETER_DATAOBJECT_REQUIRED.getCode());
		if(Collections.isEmpty(uniqueProperties)) {
			throw new BaseException(StateEnum.ERROR_SQL_PARAMETER_UNIQUEPROPERTYNAMES_REQUIRED.getCode(), StateEnum.ERROR_SQL_PARAMETER_UNIQUEPROPERTYNAMES_REQUIRED.getText());
		}
		List<String> uniqueValueList = new ArrayList<>();
		for(Column uniqueProperty : uniqueProperties) {
			// Skipped columns and empty values add no entry; if every column is skipped or empty,
			// the message is still built from an empty list.
			if(uniqueProperty.isSkip()) {
				continue;
			}
			// Hutool reads the field named by the column's attrCode directly by reflection, not
			// through a getter.
			final Object value = ReflectUtil.getFieldValue(dataObject, uniqueProperty.getAttrCode());
			if(BeanUtils.isEmpty(value)) {
				continue;
			}
			String valueI18n = I18nUtil.getMessage(value.toString());
			// For a column commented 名称 with value abc the entry reads '名称'='abc'; with a second
			// column 编码 holding A01 the joined list reads '名称'='abc','编码'='A01'.
			String msg = StringUtil.build("'", uniqueProperty.getComment(), "'='", valueI18n, "'");
			uniqueValueList.add(msg);
		}
		// The joined list is the argument to the message stored under this method's fully
		// qualified key.
		String errorMessage = I18nUtil.getMessage("com.lc.ibps.base.framework.validation.impl.UniquePropertyValidation.createUniquePropertyConcurrentError", StringUtil.join(uniqueValueList, ","));
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(this.getName(), errorMessage);
		// The outer class may assign the nested error's private field directly, which is how
		// getValidation later returns this rule.
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	
	public ObjectError createUniquePropertyMultipleError(Object dataObject) {
		// Uses all configured unique columns, while createUniquePropertyExistError uses the
		// caller's list; both build the same message through the same method.
		return createUniquePropertyConcurrentError(dataObject, this.uniqueProperties);
	}
	
	public ObjectError createUniquePropertyExistError(Object dataObject, List<Column> uniqueProperties) {
		return createUniquePropertyConcurrentError(dataObject, uniqueProperties);
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ObjectError createRepositoryNullError() {
		// Fixed English text that does not pass through I18nUtil, unlike the uniqueness messages.
		String errorMessage = "Function 'repository' is null.";
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(this.getName(), errorMessage);
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ObjectError createFromDBExecutionNullError() {
		String errorMessage = "Function 'FromDBExecution' is null.";
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(this.getName(), errorMessage);
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ObjectError createExistInDBExecutionForInsertNullError() {
		String errorMessage = "Function 'ExistInDBExecutionForInsert' is null.";
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(this.getName(), errorMessage);
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}

	@SuppressWarnings({ "rawtypes", "unchecked" })
	public ObjectError createExistInDBExecutionForUpdateNullError() {
		String errorMessage = "Function 'ExistInDBExecutionForUpdate' is null.";
		UniquePropertyObjectError uniquePropertyObjectError = new UniquePropertyObjectError(this.getName(), errorMessage);
		uniquePropertyObjectError.validation = this;
		return uniquePropertyObjectError;
	}
	
	public List<QueryField> getFilterProperties() {
		return filterProperties;
	}
	/**
	 * Replaces the list reference, so the caller's list, or null, is used as given, unlike
	 * setUniqueProperties, which copies.
	 */
	public void setFilterProperties(List<QueryField> filterProperties) {
		this.filterProperties = filterProperties;
	}
	public List<Column> getUniqueProperties() {
		return uniqueProperties;
	}
	public void setUniqueProperties(List<Column> uniqueProperties) {
		// Appends to the current columns instead of replacing them; null or empty input changes
		// nothing.
		if(CollectionUtil.isNotEmpty(uniqueProperties)){
			this.uniqueProperties.addAll(uniqueProperties);
		}
	}
	public void addUniqueProperty(Column uniqueProperty) {
		// Removing before adding keeps one copy of a column that is equal to an existing one and
		// moves it to the end; an empty column is ignored.
		if(BeanUtils.isNotEmpty(uniqueProperty)) {
			uniqueProperties.remove(uniqueProperty);
			uniqueProperties.add(uniqueProperty);
		}
	}
	public String getFullName() {
		return fullName;
	}
	public void setFullName(String fullName) {
		this.fullName = fullName;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}

	public Column getPkProperty() {
		return pkProperty;
	}
	public void setPkProperty(Column pkProperty) {
		this.pkProperty = pkProperty;
	}

	@SuppressWarnings("rawtypes")
	public static class UniquePropertyObjectError extends ObjectError implements IValidationObjectError<UniquePropertyValidation> {
		private static final long serialVersionUID = 4423255856494644964L;
		private UniquePropertyValidation validation;
		public UniquePropertyObjectError(String objectName, String errorMessage) {
			super(objectName, errorMessage);
		}
		@Override
		public UniquePropertyValidation getValidation() {
			return validation;
		}
	}
}
