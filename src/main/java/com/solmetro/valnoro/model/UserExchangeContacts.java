/*
 * Holds a list of exchange contacts together with a total count.
 */
package com.solmetro.valnoro.model;

import java.io.Serializable;
import java.util.List;

public class UserExchangeContacts extends BaseModel implements Serializable {

	private static final long serialVersionUID = 6808085570800210091L;
	int totalContacts;
	List<ExchangeContactDetail> items;

	public UserExchangeContacts() {
		super();
	}

	/**
	 * Sets totalContacts from the list size only here, so setItems does not update it later; a
	 * null list throws NullPointerException.
	 */
	public UserExchangeContacts(List<ExchangeContactDetail> items) {
		this.items = items;
		this.totalContacts = items.size();
	}

	public int getTotalContacts() {
		return this.totalContacts;
	}

	public void setTotalContacts(int totalContacts) {
		this.totalContacts = totalContacts;
	}

	public List<ExchangeContactDetail> getItems() {
		return this.items;
	}

	public void setItems(List<ExchangeContactDetail> items) {
		this.items = items;
	}

}
