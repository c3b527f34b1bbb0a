/*
 * Carries the page, the AND-joined conditions and the raw ORDER BY text that CommonDao turns into
 * a filtered, sorted and paged query.
 */
package com.lc.ibps.api.base.query;

import com.lc.ibps.api.base.page.Page;

import java.util.ArrayList;
import java.util.List;

/**
 * 查询条件：分页、以 AND 连接的查询字段及排序。
 */
public class QueryFilter {

	private Page page;
	/**
	 * Starts empty, so addField works at once; list order decides the qf0, qf1 … binding names.
	 */
	private List<QueryField> fields = new ArrayList<QueryField>();
	private String orderBy;

	public Page getPage() {
		return page;
	}

	public void setPage(Page page) {
		this.page = page;
	}

	public List<QueryField> getFields() {
		return fields;
	}

	/**
	 * Returns this so that conditions can be chained.
	 */
	public QueryFilter addField(QueryField field) {
		fields.add(field);
		return this;
	}

	public String getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(String orderBy) {
		this.orderBy = orderBy;
	}
}
