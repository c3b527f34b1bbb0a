/*
 * An exception type with no members beyond its serialization id, so all behavior comes from
 * BaseException.
 */
package com.lc.ibps.base.db.exception;

import com.lc.ibps.base.core.exception.BaseException;

public class Oracle1741Exception extends BaseException {

    private static final long serialVersionUID = -1168890110983980705L;

}
