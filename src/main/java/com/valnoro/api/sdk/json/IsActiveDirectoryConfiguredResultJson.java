/*
 * Reports one boolean flag. Both getter names and both setter names read or write the same field,
 * so either naming style maps to it.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class IsActiveDirectoryConfiguredResultJson extends BaseJson {

	private boolean isConfigured;

	public boolean isIsConfigured() {
		return isConfigured;
	}

	public boolean isConfigured() {
		return isConfigured;
	}

	public void setIsConfigured(boolean isConfigured) {
		this.isConfigured = isConfigured;
	}

	public void setConfigured(boolean isConfigured) {
		this.isConfigured = isConfigured;
	}
}
