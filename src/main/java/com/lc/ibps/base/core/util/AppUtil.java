/*
 * Exposes the Spring ApplicationContext through static methods, so code that is not injected can
 * fetch beans and configuration properties. Spring stores the shared context when it creates this
 * component. getBean needs that to have happened already, while the property methods fall back to
 * the default until then.
 */
package com.lc.ibps.base.core.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.stereotype.Component;

/**
 * Spring 上下文工具类，在容器外取属性时返回默认值。
 */
@Component("appUtil")
public class AppUtil implements ApplicationContextAware {

	private static ApplicationContext context;

	@Override
	public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
		AppUtil.context = applicationContext;
	}

	public static <T> T getBean(Class<T> beanClass) {
		return context.getBean(beanClass);
	}

	public static String getProperty(String key, String defaultValue) {
		return context == null ? defaultValue : context.getEnvironment().getProperty(key, defaultValue);
	}

	/**
	 * The Environment converts the property to targetType; a missing key gives defaultValue.
	 */
	public static <T> T getProperty(String key, Class<T> targetType, T defaultValue) {
		return context == null ? defaultValue : context.getEnvironment().getProperty(key, targetType, defaultValue);
	}
}
