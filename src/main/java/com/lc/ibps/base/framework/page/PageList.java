/*
 * An ArrayList that copies the given rows and also carries the PageResult describing the page they
 * came from.
 */
package com.lc.ibps.base.framework.page;

import java.util.ArrayList;
import java.util.List;

/**
 * 带分页信息的列表。
 */
public class PageList<E> extends ArrayList<E> {

	private static final long serialVersionUID = 1L;

	private PageResult pageResult;

	public PageList(List<E> list, PageResult pageResult) {
		super(list);
		this.pageResult = pageResult;
	}

	public PageResult getPageResult() {
		return pageResult;
	}
}
