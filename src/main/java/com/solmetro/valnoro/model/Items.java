package com.solmetro.valnoro.model;

/**
 * One document of an ItemList: its guid and, for shared annotations, the annotating user.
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
