package com.lc.ibps.base.db.bootstrap;

/**
 * 替身：平台对达梦数据库的修复不在本模块中，这里什么都不做。
 */
public class DmDatabaseFixInitializable {

}
