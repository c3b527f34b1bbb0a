/*
 * Builds the MyBatis and MyBatis-Plus persistence stack on the shared DataSource when
 * com.lc.db.mybatis.enabled is true or unset. The session factory gets a MyBatis-Plus interceptor
 * with pagination, a global config carrying the metadata handler, and an XML config chosen by
 * whether tenancy is on. The prototype SqlSessionTemplate and the mapper refresher both read the
 * factory's product through getObject(). The dialect, table meta, index operator and table
 * operator factories each read db.dbType and share the JdbcTemplate and the common DAO. Several
 * bean methods catch wiring exceptions, log them and stop the JVM with System.exit(-1) rather than
 * propagating.
 */
package com.lc.ibps.base.db.config;

import com.alibaba.druid.filter.stat.StatFilter;
import com.baomidou.mybatisplus.core.config.GlobalConfig;
import com.baomidou.mybatisplus.core.handlers.MetaObjectHandler;
import com.baomidou.mybatisplus.extension.plugins.MybatisPlusInterceptor;
import com.lc.ibps.base.core.util.AppUtil;
import com.lc.ibps.base.db.bootstrap.DatabaseInitializable;
import com.lc.ibps.base.db.bootstrap.DatabaseUpgradeInitializable;
import com.lc.ibps.base.db.bootstrap.DmDatabaseFixInitializable;
import com.lc.ibps.base.db.jdbc.JdbcTemplateProvider;
import com.lc.ibps.base.db.listener.DataSourceInitListener;
import com.lc.ibps.base.db.mybatis.CommonDao;
import com.lc.ibps.base.db.mybatis.MybatisTemplateProvider;
import com.lc.ibps.base.db.mybatis.spring.MybatisMapperRefresh;
import com.lc.ibps.base.db.mybatis.spring.MybatisSqlSessionFactoryBean;
import com.lc.ibps.base.db.mybatisplus.CustomMetaObjectHandler;
import com.lc.ibps.base.db.mybatisplus.MybatisPlusInnerInterceptor;
import com.lc.ibps.base.db.mybatisplus.MybatisPlusPaginationInnerInterceptor;
import com.lc.ibps.base.db.table.factory.DialectFactoryBean;
import com.lc.ibps.base.db.table.factory.IndexOperatorFactoryBean;
import com.lc.ibps.base.db.table.factory.TableMetaFactoryBean;
import com.lc.ibps.base.db.table.factory.TableOperatorFactoryBean;
import com.lc.ibps.base.db.tenant.utils.TenantUtil;
import com.lc.ibps.base.framework.ITenantContext;
import com.lc.ibps.base.framework.impl.DefaultTenantContext;
import com.lc.ibps.base.framework.table.ICommonDao;
import com.lc.ibps.base.framework.table.ITableMeta;
import com.lc.ibps.base.framework.validation.IConcurrentCollectionManager;
import com.lc.ibps.base.framework.validation.impl.UniquePropertyValidator;
import com.lc.ibps.base.framework.validation.map.MapUniquePropertyValidator;

import javax.sql.DataSource;

import org.apache.ibatis.plugin.Interceptor;
import org.mybatis.spring.SqlSessionTemplate;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.context.annotation.DependsOn;
import org.springframework.context.annotation.Scope;
import org.springframework.core.env.Environment;
import org.springframework.core.io.ClassPathResource;
import org.springframework.core.io.Resource;
import org.springframework.jdbc.core.JdbcTemplate;

@Configuration
@ConditionalOnProperty(prefix = "com.lc.db.mybatis", name = "enabled", havingValue = "true", matchIfMissing = true) 
public class DatabaseConfigure {
	private final static Logger logger = LoggerFactory.getLogger(DatabaseConfigure.class);

	/**
	 * Used for the db.dbType lookups and passed to DatabaseInitializable.
	 */
	@Autowired
    private Environment env;
	
    @Bean
    public DataSourceInitListener dataSourceInitListener(){
        return new DataSourceInitListener();
    }
    
    @Bean
	public JdbcTemplate jdbcTemplate(DataSource dataSource){
        return new JdbcTemplate(dataSource);
	}

    /**
     * Returns the factory bean itself. The sqlSessionTemplate and mybatisMapperRefresh beans call
     * getObject() on it to reach the SqlSessionFactory.
     */
    @Bean
    @DependsOn("appUtil")
	public MybatisSqlSessionFactoryBean sqlSessionFactory(DataSource dataSource, MetaObjectHandler customMetaObjectHandler) {
        MybatisSqlSessionFactoryBean factory = new  MybatisSqlSessionFactoryBean();
        factory.setDataSource(dataSource);

        // 使用mybatisPlus 增强插件
        factory.setPlugins(new Interceptor[]{mybatisPlusInterceptor()});

        // 使用mybatisplus 的配置
        GlobalConfig globalConfig = new GlobalConfig();
        // Turns the banner off and makes the injected MetaObjectHandler the global field-fill
        // handler for entities mapped through this factory.
        globalConfig.setBanner(false);
        globalConfig.setMetaObjectHandler(customMetaObjectHandler);
        factory.setGlobalConfig(globalConfig);

        Resource configLocation = null;
        Resource[] mappingAllLocation = null;
        try {
			// The mapping-all file is set in every case, and only the base config file differs
			// between the tenant and non-tenant setups.
			String mappingAllName = "conf/ibps-mapping-all.xml";
			mappingAllLocation = new Resource[] {new ClassPathResource(mappingAllName)};
			factory.setMappingAllLocation(mappingAllLocation);
			// With tenancy on, the saas variant is loaded. With tenancy off,
			// conf/ibps-base-db-config.xml is resolved from the classpath instead.
			if(TenantUtil.isTenantEnabled()) {
				String saasBaseDbConfigName = "conf/ibps-saas-base-db-config.xml";
				configLocation = new ClassPathResource(saasBaseDbConfigName);
			} else {
				String baseDbConfigName = "conf/ibps-base-db-config.xml";
				configLocation = new ClassPathResource(baseDbConfigName);	
			}
			factory.setConfigLocation(configLocation);
        } catch (Exception e) {
            // Any exception in this block is logged, then the JVM stops with status -1, so startup
            // never continues with a half-configured factory.
            logger.error(e.getMessage(), e);
            System.exit(-1);
        }
		return factory;
	}

    /**
     * Prototype scope gives each injection point its own SqlSessionTemplate, each built from
     * sqlSessionFactory.getObject().
     */
    @Bean
    @Scope("prototype")
	public SqlSessionTemplate sqlSessionTemplate(MybatisSqlSessionFactoryBean sqlSessionFactory) {
        try {
			return new SqlSessionTemplate(sqlSessionFactory.getObject());
        } catch (Exception e) {
            logger.error(e.getMessage(), e);
            System.exit(-1);
        }
		// Reachable only in the compiler's view, since System.exit does not return normally.
		return null;
	}

    @Bean
    @DependsOn({"j2CacheUtil", "appUtil", "tableMeta", "uniqueHandlerValidator"})
    public DatabaseInitializable databaseInitializable(ITableMeta tableMeta, JdbcTemplate jdbcTemplate){
        return new DatabaseInitializable(env, tableMeta, jdbcTemplate);
    }
    
    @Bean
    @DependsOn({"j2CacheUtil", "dataSourceDef", "uniqueHandlerValidator"})
    public DatabaseUpgradeInitializable databaseUpgradeInitializable(){
        return new DatabaseUpgradeInitializable();
    }

    
    @Bean
    @DependsOn({"j2CacheUtil", "dataSourceDef", "uniqueHandlerValidator"})
    public DmDatabaseFixInitializable dmDatabaseFixInitializable(){
        return new DmDatabaseFixInitializable();
    }

    /**
     * Created only when no other ICommonDao bean exists, so a DAO supplied elsewhere takes its
     * place in tableMeta, indexOperator and tableOperator.
     */
    @Bean
    @ConditionalOnMissingBean(ICommonDao.class)
    public CommonDao<?> commonDao(){
        return new CommonDao<Object>();
    }
    
    @Bean
    public DialectFactoryBean dialect(){
    	DialectFactoryBean factory = new DialectFactoryBean();
		// Falls back to mysql. The same lookup repeats in the table meta, index and table operator
		// factories, so all four agree on one database type.
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		return factory;
    }

    @Bean
    public TableMetaFactoryBean tableMeta(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao){
    	TableMetaFactoryBean factory = new TableMetaFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		return factory;
    }
    
    @Bean
    public IndexOperatorFactoryBean indexOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect){
    	IndexOperatorFactoryBean factory = new IndexOperatorFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		try {
			// Fetches the dialect product eagerly so the index operator holds a concrete dialect
			// instance. A failure here logs the error and exits with -1.
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
		}
		return factory;
    }
    
    @Bean
    public TableOperatorFactoryBean tableOperator(JdbcTemplate jdbcTemplate, ICommonDao<?> commonDao, DialectFactoryBean dialect, IndexOperatorFactoryBean indexOperator){
    	TableOperatorFactoryBean factory = new TableOperatorFactoryBean();
		String dbType = env.getProperty("db.dbType", "mysql");
		factory.setDbType(dbType);
		factory.setCommonDao(commonDao);
		factory.setJdbcTemplate(jdbcTemplate);
		try {
			// Hands this factory the built index operator and dialect. Spring orders their factory
			// beans first because they are parameters of this method.
			factory.setIndexOperator(indexOperator.getObject());
			factory.setDialect(dialect.getObject());
		} catch (Exception e) {
			logger.error(e.getMessage(), e);
			System.exit(-1);
		}
		return factory;
    }
    
    @Bean
    public MybatisTemplateProvider mybatisTemplateProvider(){
		return new MybatisTemplateProvider();
    }
    
    @Bean
    public JdbcTemplateProvider jdbcTemplateProvider(JdbcTemplate jdbcTemplate){
		// Wraps the shared JdbcTemplate. This provider is what mapUniquePropertyValidator
		// receives.
		return new JdbcTemplateProvider(jdbcTemplate);
    }
    
	@Bean
	@Scope("prototype")
	public UniquePropertyValidator uniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager) {
		return new UniquePropertyValidator(concurrentCollectionManager);
	}
	
	//基于Map类型的数据的验证器
	@Bean
	@Scope("prototype")
	public MapUniquePropertyValidator mapUniquePropertyValidator(@Qualifier("defaultConcurrentCollectionManager") IConcurrentCollectionManager concurrentCollectionManager, JdbcTemplateProvider jdbcTemplateProvider) {
		return new MapUniquePropertyValidator(concurrentCollectionManager, jdbcTemplateProvider);
	}
	
	@Bean
	public ITenantContext defaultTenantContext() {
		return new DefaultTenantContext();
	}
	
	@Bean(name="stat-filter")
	public StatFilter statfilter() {
		StatFilter statFilter = new StatFilter();
		// Statements slower than 10000 ms, that is 10 s, are logged as slow SQL. Merging groups
		// statements that differ only in literal values under one stat entry.
		statFilter.setSlowSqlMillis(10000L);
		statFilter.setLogSlowSql(true);
		statFilter.setMergeSql(true);
		return statFilter;
	}
	
	@Bean
	@DependsOn({"appUtil"})
	public MybatisMapperRefresh mybatisMapperRefresh(MybatisSqlSessionFactoryBean sqlSessionFactory) throws Exception {
		
	    String mapperLocationString = AppUtil.getProperty("db.refresh.mapper-locations","classpath*:com/lc/ibps/**/mapping/*.xml");
	    // Splits a comma-separated list, so "a.xml,b.xml" becomes two patterns. Nothing is
	    // trimmed, so a space after a comma stays in the pattern.
	    String[] mapperLocationArray = mapperLocationString.split(",");
	    // Refreshing is off unless db.refresh.enabled is true. The refresher is still built and
	    // receives the flag, along with a default delay of 10 s and an interval of 30 s.
	    boolean enabled = AppUtil.getProperty("db.refresh.enabled",Boolean.class,false);
	    int delaySeconds = AppUtil.getProperty("db.refresh.delay-seconds",Integer.class,10);
	    int sleepSeconds = AppUtil.getProperty("db.refresh.sleep-seconds",Integer.class,30);
		
        // Hands the refresher the Configuration of the factory's SqlSessionFactory. Unlike the
        // other bean methods here, a failure propagates out of this method instead of exiting.
        return new MybatisMapperRefresh(mapperLocationArray,sqlSessionFactory.getObject().getConfiguration(),delaySeconds,sleepSeconds,enabled);
    }

    @Bean
    public MetaObjectHandler customMetaObjectHandler() {
        return new CustomMetaObjectHandler();
    }

    /**
     * Builds a MybatisPlusInnerInterceptor with the pagination inner interceptor added. Only
     * sqlSessionFactory calls it, and it is not a bean.
     */
    private MybatisPlusInterceptor mybatisPlusInterceptor(){
        MybatisPlusInterceptor interceptor = new MybatisPlusInnerInterceptor();
        interceptor.addInnerInterceptor(new MybatisPlusPaginationInnerInterceptor());
        return interceptor;
    }

	
}
