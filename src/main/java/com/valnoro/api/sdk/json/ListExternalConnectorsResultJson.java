/*
 * One entry in a list of external connectors, holding the repository's name, type, uuid, inbound
 * flag and whether external permissions are allowed. The allowExternalPermissions flag has two
 * getters, and Jackson annotations decide which of them names the JSON property.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

public class ListExternalConnectorsResultJson extends BaseJson {

	private String externalRepositoryName;
	private ExternalRepositoryType externalRepositoryType;
	private String externalRepositoryUuid;
	private Boolean isInbound;
	private Boolean allowExternalPermissions;

	public String getExternalRepositoryUuid() {
		return externalRepositoryUuid;
	}

	public void setExternalRepositoryUuid(String externalRepositoryUuid) {
		this.externalRepositoryUuid = externalRepositoryUuid;
	}

	/**
	 * Ignored by Jackson, so the is-form accessor below is the one used for the JSON property.
	 */
	@JsonIgnore
	public Boolean getAllowExternalPermissions() {
		return allowExternalPermissions;
	}

	@JsonProperty
	@Deprecated
	public Boolean isAllowExternalPermissions() {
		return allowExternalPermissions;
	}

	public void setAllowExternalPermissions(Boolean allowExternalPermissions) {
		this.allowExternalPermissions = allowExternalPermissions;
	}

	public String getExternalRepositoryName() {
		return externalRepositoryName;
	}

	public void setExternalRepositoryName(String externalRepositoryName) {
		this.externalRepositoryName = externalRepositoryName;
	}

	public ExternalRepositoryType getExternalRepositoryType() {
		return externalRepositoryType;
	}

	public void setExternalRepositoryType(ExternalRepositoryType externalRepositoryType) {
		this.externalRepositoryType = externalRepositoryType;
	}

	/**
	 * The accessor names getIsInbound and setIsInbound expose the property as isInbound, matching
	 * the field name.
	 */
	public Boolean getIsInbound() {
		return isInbound;
	}

	public void setIsInbound(Boolean isInbound) {
		this.isInbound = isInbound;
	}

}
