/*
 * Pairs each error or message state with a numeric code and a Chinese text. Codes in the 60001xx
 * range cover parameter and SQL checks, and codes in the 60002xx range hold texts used when
 * analysing exceptions.
 */
package com.lc.ibps.api.base.constants;

/**
 * 状态码及其描述。
 */
public enum StateEnum {

	ERROR_PARAMETER_DATAOBJECT_REQUIRED(6000101, "参数dataObject不能为空"),
	ERROR_PARAMETER_ENTITY_REQUIRED(6000102, "参数entity不能为空"),
	ERROR_PARAMETER_FULLNAME_REQUIRED(6000103, "参数fullName不能为空"),
	ERROR_PARAMETER_NAME_REQUIRED(6000104, "参数name不能为空"),
	ERROR_PARAMETER_PKPROPERTY_REQUIRED(6000105, "参数pkProperty不能为空"),
	ERROR_SQL_PARAMETER_UNIQUEPROPERTYNAMES_REQUIRED(6000106, "唯一性属性不能为空"),
	/**
	 * MessageFormat fills the {0} in this text, for example through Assert.notNull with the entity
	 * name as its argument.
	 */
	ERROR_UNIQUEVALUEMAP_NULL(6000107, "实体{0}的唯一值集合未创建"),
	ERROR_SQL_FIELD_NOT_DEFAULT(6000108, "非空字段必须设置默认值"),
	EXCEPTION_SPI_DATABASE_TABLE(6000201, "数据表"),
	EXCEPTION_SPI_EXCEPTION_EXIST(6000202, "不存在"),
	EXCEPTION_SPI_ORACLE_17081(6000203, "批处理中出现错误"),
	EXCEPTION_SPI_MYBATIS(6000204, "数据库操作异常");

	private final int code;
	private final String text;

	StateEnum(int code, String text) {
		this.code = code;
		this.text = text;
	}

	public int getCode() {
		return code;
	}

	public String getText() {
		return text;
	}
}
