/*
 * Serializable device description mapped by Jackson: a device string and a webapp sync URL.
 */
package com.solmetro.valnoro.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class DeviceInfo extends BaseModel implements Serializable {

	private static final long serialVersionUID = 5930295887557214595L;
	
	@JsonProperty
	private String device;
	@JsonProperty
	private String webappSyncUrl;
	
	public String getDevice() {
		return device;
	}
	public void setDevice(String device) {
		this.device = device;
	}
	public String getWebappSyncUrl() {
		return webappSyncUrl;
	}
	public void setWebappSyncUrl(String webappSyncUrl) {
		this.webappSyncUrl = webappSyncUrl;
	}

}
