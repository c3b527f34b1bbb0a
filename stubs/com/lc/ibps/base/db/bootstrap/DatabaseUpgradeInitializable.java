package com.lc.ibps.base.db.bootstrap;

/**
 * 替身：平台的数据库版本升级不在本模块中，这里什么都不做。
 */
public class DatabaseUpgradeInitializable {

}
