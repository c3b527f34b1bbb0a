package com.lc.ibps.base.db.mybatis.spring;

import org.springframework.core.io.Resource;

/**
 * 在 MyBatis-Plus 的 SqlSessionFactoryBean 上加载通用 SQL 的映射文件。
 */
public class MybatisSqlSessionFactoryBean extends com.baomidou.mybatisplus.extension.spring.MybatisSqlSessionFactoryBean {

	/**
	 * 通用 SQL（{@link com.lc.ibps.base.db.mybatis.CommonDao}）的映射文件
	 */
	public void setMappingAllLocation(Resource[] mappingAllLocation) {
		setMapperLocations(mappingAllLocation);
	}
}
