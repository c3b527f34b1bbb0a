package com.lc.ibps.base.framework.validation;

/**
 * 验证规则标记接口。
 */
public interface Validation {

}
