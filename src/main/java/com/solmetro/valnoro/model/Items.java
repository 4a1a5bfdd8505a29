package com.solmetro.valnoro.model;

/**
 * One entry of an {@link ItemList}: the document guid and the address of the annotating user.
 */
public class Items extends BaseModel {

	private String guid;
	private String annotatingUserAddress;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getAnnotatingUserAddress() {
		return annotatingUserAddress;
	}

	public void setAnnotatingUserAddress(String annotatingUserAddress) {
		this.annotatingUserAddress = annotatingUserAddress;
	}
}
