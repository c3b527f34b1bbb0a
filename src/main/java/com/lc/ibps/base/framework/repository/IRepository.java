package com.lc.ibps.base.framework.repository;

/**
 * 领域仓库。
 */
public interface IRepository {

}
