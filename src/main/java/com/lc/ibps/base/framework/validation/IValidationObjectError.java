/*
 * An error that exposes the validation rule, of type V, attached to it.
 */
package com.lc.ibps.base.framework.validation;

/**
 * 带验证规则的错误。
 */
public interface IValidationObjectError<V extends Validation> {

	V getValidation();
}
