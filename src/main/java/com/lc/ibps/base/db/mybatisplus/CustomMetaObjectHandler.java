/*
 * Fills audit columns through MyBatis-Plus's meta-object hook. insertFill stamps the creator's IP,
 * the user id, the time and a deleted flag of "N". updateFill stamps the updater's IP, the user id
 * and the time. The user data comes from a CurrentContext injected with @Lazy, so that bean is
 * resolved only on first use.
 */
package com.lc.ibps.base.db.mybatisplus;

import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.lc.ibps.api.base.context.CurrentContext;
import com.lc.ibps.api.base.id.IdGenerator;

import java.util.Date;

import org.apache.ibatis.reflection.MetaObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Lazy;

/**
 * Mybatis 字段填充，Spring Bean注入
 */
public class CustomMetaObjectHandler implements MetaObjectHandler {
    //注意：使用@Lazy 进行延迟注入，在实际调用的时候才会加载

	@Autowired
    @Lazy
    private CurrentContext currentContext;
    
    @Autowired
    @Lazy
    private IdGenerator idGenerator;

    @Override
    public void insertFill(MetaObject metaObject) {
		// "ip" and "createIp" get the same address, so entities using either property name are
		// filled.
		strictInsertFill(metaObject, "ip", String.class, currentContext.getCurrentUserIp());
		strictInsertFill(metaObject, "createIp", String.class, currentContext.getCurrentUserIp());
        strictInsertFill(metaObject, "createBy", String.class, currentContext.getCurrentUserId());
        strictInsertFill(metaObject, "createTime", Date.class, new Date());
        // The literal "N" marks a newly inserted row as not deleted.
        strictInsertFill(metaObject, "deleted", String.class, "N");
    }

    @Override
    public void updateFill(MetaObject metaObject) {
        strictUpdateFill(metaObject, "updateIp", String.class, currentContext.getCurrentUserIp());
        strictUpdateFill(metaObject, "updateBy", String.class, currentContext.getCurrentUserId());
        strictUpdateFill(metaObject, "updateTime", Date.class, new Date());
    }
    
}
