/*
 * Immutable holder of a page's number, its size and the total row count across all pages, all set
 * once in the constructor.
 */
package com.lc.ibps.base.framework.page;

/**
 * 分页结果信息。
 */
public class PageResult {

	private int pageNo;
	private int pageSize;
	private int totalCount;

	public PageResult(int pageNo, int pageSize, int totalCount) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	public int getTotalCount() {
		return totalCount;
	}
}
