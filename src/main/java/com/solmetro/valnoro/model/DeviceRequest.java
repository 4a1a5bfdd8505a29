/*
 * Jackson body holding only an email, set through the constructor.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class DeviceRequest extends BaseModel{

	public DeviceRequest(String email) {
		this.email = email;
	}

	@JsonProperty
	private String email;
}
