/*
 * Unchecked exception that carries a numeric code.
 */
package com.lc.ibps.base.core.exception;

/**
 * 基础运行时异常，带状态码。
 */
public class BaseException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays 500 unless the code-and-message constructor is used.
	 */
	private int code = 500;

	public BaseException() {
		super();
	}

	public BaseException(int code, String message) {
		super(message);
		this.code = code;
	}

	/**
	 * Keeps code 500; the message becomes the cause's toString().
	 */
	public BaseException(Throwable cause) {
		super(cause);
	}

	public int getCode() {
		return code;
	}
}
