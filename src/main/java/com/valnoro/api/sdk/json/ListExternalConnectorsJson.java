/*
 * Request body naming which external repository types to list connectors for.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ListExternalConnectorsJson extends BaseJson {

	/**
	 * Starts as an empty HashSet, so the getter is non-null unless the setter was given null; the
	 * getter returns the live set, so types can be added in place.
	 */
	private Set<ExternalRepositoryType> externalRepositoryTypes = new HashSet<ExternalRepositoryType>();

	public Set<ExternalRepositoryType> getExternalRepositoryTypes() {
		return externalRepositoryTypes;
	}

	public void setExternalRepositoryTypes(Set<ExternalRepositoryType> externalRepositoryTypes) {
		this.externalRepositoryTypes = externalRepositoryTypes;
	}

}
