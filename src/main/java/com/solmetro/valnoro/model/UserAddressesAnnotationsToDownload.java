/*
 * Request parameters naming whose annotations to fetch by user address, whether to include new
 * annotations, and a device type string.
 */
package com.solmetro.valnoro.model;

import java.util.List;

public class UserAddressesAnnotationsToDownload extends BaseModel {


	/**
	 * Defaults to true, so new annotations are included unless set to false; the address list and
	 * device type start null.
	 */
	private Boolean includeNewAnnotations = true;

	private List<String> userAddressesAnnotationsToDownload;

	private String deviceType;

	public Boolean getIncludeNewAnnotations() {
		return this.includeNewAnnotations;
	}

	public void setIncludeNewAnnotations(Boolean includeNewAnnotations) {
		this.includeNewAnnotations = includeNewAnnotations;
	}

	public List<String> getUserAddressesAnnotationsToDownload() {
		return this.userAddressesAnnotationsToDownload;
	}

	public void setUserAddressesAnnotationsToDownload(List<String> userAddressesAnnotationsToDownload) {
		this.userAddressesAnnotationsToDownload = userAddressesAnnotationsToDownload;
	}

    public String getDeviceType() {
		return this.deviceType;
	}

    public void setDeviceType(String deviceType) {
		this.deviceType = deviceType;
	}
}
