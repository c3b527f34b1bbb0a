package com.lc.ibps.base.db.mybatis.spring;

import cn.hutool.core.util.ArrayUtil;

import java.io.IOException;

import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * 在 MyBatis-Plus 的 SqlSessionFactoryBean 上加载通用 SQL 及平台各模块的映射文件。
 */
public class MybatisSqlSessionFactoryBean extends com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean {

	/**
	 * 通用 SQL（{@link com.lc.ibps.base.db.mybatis.CommonDao}）的映射文件，与平台各模块的映射文件一起加载
	 */
	public void setMappingAllLocation(Resource[] mappingAllLocation) throws IOException {
		// classpath*: searches every jar and directory on the classpath, so each module's mapping
		// folder is included; the given resources come first in the combined array.
		setMapperLocations(ArrayUtil.addAll(mappingAllLocation, new PathMatchingResourcePatternResolver().getResources("classpath*:com/lc/ibps/**/mapping/*.xml")));
	}
}
