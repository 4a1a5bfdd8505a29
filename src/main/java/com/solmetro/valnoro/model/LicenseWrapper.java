package com.solmetro.valnoro.model;

/**
 * The document licence as the server sends it ({"license": "..."}); its string form is the licence.
 */
public class LicenseWrapper extends BaseModel {

	private String license;

	public String getLicense() {
		return license;
	}

	public void setLicense(String license) {
		this.license = license;
	}

	@Override
	public String toString() {
		return license;
	}
}
