/*
 * Adds a version identifier to the submit fields inherited from SubmitJson; still abstract.
 */
package com.solmetro.valnoro.model;

@SuppressWarnings("unused")
public abstract class SubmitVersionJson extends SubmitJson {

	private String versionGuid;

	public String getVersionGuid() {
		return this.versionGuid;
	}

	public void setVersionGuid(String versionGuid) {
		this.versionGuid = versionGuid;
	}

}
