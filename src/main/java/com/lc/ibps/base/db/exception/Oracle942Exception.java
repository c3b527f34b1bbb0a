/*
 * Adds no state or behavior to BaseException and declares the same serialVersionUID value as
 * Oracle1741Exception.
 */
package com.lc.ibps.base.db.exception;

import com.lc.ibps.base.core.exception.BaseException;

/**
 *   表或视图不存在。
 */
public class Oracle942Exception extends BaseException {

    private static final long serialVersionUID = -1168890110983980705L;

}
