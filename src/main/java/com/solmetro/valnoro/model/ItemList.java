package com.solmetro.valnoro.model;

import java.util.List;

/**
 * The documents that a link translates to (documents/translate), in the server's order.
 */
public class ItemList extends BaseModel {

	private List<Items> items;

	public List<Items> getItems() {
		return items;
	}

	public void setItems(List<Items> items) {
		this.items = items;
	}
}
