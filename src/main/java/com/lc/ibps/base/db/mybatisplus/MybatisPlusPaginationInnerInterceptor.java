/*
 * Chooses the pagination SQL dialect from the data source type held in DbContextHolder rather than
 * from the JDBC connection. findIDialect asks getDbType first, and only a null result falls back
 * to the executor's connection metadata.
 */
package com.lc.ibps.base.db.mybatisplus;

import com.baomidou.mybatisplus.annotation.DbType;
import com.baomidou.mybatisplus.extension.plugins.inner.PaginationInnerInterceptor;
import com.baomidou.mybatisplus.extension.plugins.pagination.DialectFactory;
import com.baomidou.mybatisplus.extension.plugins.pagination.dialects.IDialect;
import com.baomidou.mybatisplus.extension.toolkit.JdbcUtils;
import com.lc.ibps.base.core.util.string.StringUtil;
import com.lc.ibps.base.datasource.dynamic.DbContextHolder;

import org.apache.ibatis.executor.Executor;

/**
 * MybatisPlus拦截器-分页插件
 */
public class MybatisPlusPaginationInnerInterceptor extends PaginationInnerInterceptor {

    @Override
    protected IDialect findIDialect(Executor executor) {
        DbType dbType = getDbType();
        // A null type is the only case that reaches the connection-based lookup below.
        if (dbType != null) {
            return DialectFactory.getDialect(dbType);
        }

        return DialectFactory.getDialect(JdbcUtils.getDbType(executor));
    }
    
    @Override
    public DbType getDbType() {
    	String dbType = getContextDbType();
		// "postgres" and "mssql" are mapped by hand; every other context name goes through
		// DbType.getDbType.
		if ("postgres".equals(dbType)) {
			return DbType.POSTGRE_SQL;
		} else if ("mssql".equals(dbType)) {
			return DbType.SQL_SERVER;
		}
    	return DbType.getDbType(dbType);
    }
    
    private String getContextDbType() {
    	// A blank type means no data source is set on this thread, so the default is selected
    	// before the type is read again.
    	if(StringUtil.isBlank(DbContextHolder.getDbType())) {
    		DbContextHolder.setDefaultDataSource();
		}
		return DbContextHolder.getDbType();
	}

}
