/*
 * Looks up localized message texts by key and fills in their arguments.
 */
package com.lc.ibps.base.core.util;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * 国际化资源工具类，资源文件为 classpath 下的 messages.properties。
 */
public class I18nUtil {

	private static final String BUNDLE_NAME = "messages";

	/**
	 * 取资源文件中的消息并按参数格式化，没有该键时返回键本身
	 */
	public static String getMessage(String key, Object... args) {
		String message;
		try {
			// getBundle and getString both throw MissingResourceException, so a missing bundle
			// also returns the key.
			message = ResourceBundle.getBundle(BUNDLE_NAME).getString(key);
		} catch (MissingResourceException e) {
			return key;
		}
		// Without arguments the text is returned untouched, so braces and single quotes stay
		// literal.
		return args == null || args.length == 0 ? message : MessageFormat.format(message, args);
	}
}
