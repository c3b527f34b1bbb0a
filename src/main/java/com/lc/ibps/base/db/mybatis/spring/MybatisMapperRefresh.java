package com.lc.ibps.base.db.mybatis.spring;

import org.apache.ibatis.session.Configuration;

/**
 * 映射文件热加载。
 */
public class MybatisMapperRefresh {

	public MybatisMapperRefresh(String[] mapperLocations, Configuration configuration, int delaySeconds, int sleepSeconds, boolean enabled) {
		if (enabled) {
			throw new UnsupportedOperationException("MybatisMapperRefresh: mapper XML reload is not written yet");
		}
	}
}
