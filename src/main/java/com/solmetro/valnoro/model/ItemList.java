package com.solmetro.valnoro.model;

import java.util.List;

/**
 * The items that the server gives back for a list of document URLs (documents/translate).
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
