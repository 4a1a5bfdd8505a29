package com.valnoro.api.sdk.common;

import com.valnoro.connectors.common.BaseJson;

import java.util.List;

/**
 * One page of a list reply: the items of the page, the list's total, and the offset of the
 * page's first item (page size times page number).
 */
public class PagingItemListJson extends ItemListJson {

	private int offset;

	public PagingItemListJson() {}

	public PagingItemListJson(int offset, int total, List<? extends BaseJson> items) {
		super(total, items);
		this.offset = offset;
	}

	/**
	 * The page's items as plain BaseJson, the form in which callers walk a page.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<BaseJson> getItems() {
		return (List<BaseJson>) super.getItems();
	}

	public int getOffset() {
		return offset;
	}

	public void setOffset(int offset) {
		this.offset = offset;
	}
}
