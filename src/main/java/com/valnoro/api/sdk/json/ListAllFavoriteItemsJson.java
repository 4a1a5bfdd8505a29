/*
 * Request body for listing favorite items, holding sort field, direction and paging; every field
 * starts with a usable default, so a freshly built instance asks for STARRED_DATE order,
 * ascending, with a new PaginationJson.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiFavoriteItemOrder;
import com.valnoro.connectors.common.BaseJson;

public class ListAllFavoriteItemsJson extends BaseJson {
	private static final long serialVersionUID = 1L;
	private ApiFavoriteItemOrder itemOrder = ApiFavoriteItemOrder.STARRED_DATE;
	private boolean orderAscending = true;
	/**
	 * Created eagerly, so getPagination returns null only if setPagination was given null.
	 */
	private PaginationJson pagination = new PaginationJson();

	public boolean getOrderAscending() {
		return orderAscending;
	}

	public void setOrderAscending(boolean orderAscending) {
		this.orderAscending = orderAscending;
	}

	public PaginationJson getPagination() {
		return pagination;
	}

	public void setPagination(PaginationJson pagination) {
		this.pagination = pagination;
	}

	public ApiFavoriteItemOrder getItemOrder() {
		return itemOrder;
	}

	public void setItemOrder(ApiFavoriteItemOrder itemOrder) {
		this.itemOrder = itemOrder;
	}
}
