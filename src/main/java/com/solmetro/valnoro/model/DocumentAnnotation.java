/*
 * Serializable annotation record that Jackson maps, holding the annotating user's address.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DocumentAnnotation extends BaseModel implements Serializable {

	private static final long serialVersionUID = -1471246501540578567L;
	
	@JsonProperty
	private String annotatingUserAddress;

	public String getAnnotatingUserAddress() {
		return annotatingUserAddress;
	}

	public void setAnnotatingUserAddress(String annotatingUserAddress) {
		this.annotatingUserAddress = annotatingUserAddress;
	}

	/**
	 * Returns the address alone, which may be null if it was never set.
	 */
	@Override
	public String toString() {
		return annotatingUserAddress;
	}	
}
