/*
 * Holds a one-based page number and a page size for paged queries.
 */
package com.lc.ibps.api.base.page;

/**
 * 分页参数，页码从 1 开始。
 */
public class Page {

	private int pageNo;
	private int pageSize;

	public Page(int pageNo, int pageSize) {
		this.pageNo = pageNo;
		this.pageSize = pageSize;
	}

	public int getPageNo() {
		return pageNo;
	}

	public int getPageSize() {
		return pageSize;
	}

	/**
	 * Gives the zero-based row offset: page 3 of size 10 gives (3-1)*10 = 20.
	 */
	public int getStartIndex() {
		return (pageNo - 1) * pageSize;
	}
}
