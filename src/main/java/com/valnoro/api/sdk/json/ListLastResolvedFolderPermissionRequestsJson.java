/*
 * Request body for listing folder permission requests resolved within a recent window of days,
 * optionally narrowed by workspace type.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListLastResolvedFolderPermissionRequestsJson extends BaseJson {

	private Set<String> workspaceTypes;
	/**
	 * The window defaults to 7 days; boxed, so the setter also accepts null.
	 */
	private Integer numberOfLastDaysToShowRequestsFrom = 7;

	public Set<String> getWorkspaceTypes() {
		return workspaceTypes;
	}

	public void setWorkspaceTypes(Set<String> workspaceTypes) {
		this.workspaceTypes = workspaceTypes;
	}

	public Integer getNumberOfLastDaysToShowRequestsFrom() {
		return numberOfLastDaysToShowRequestsFrom;
	}

	public void setNumberOfLastDaysToShowRequestsFrom(Integer numberOfLastDaysToShowRequestsFrom) {
		this.numberOfLastDaysToShowRequestsFrom = numberOfLastDaysToShowRequestsFrom;
	}
}
