/*
 * Holds server-reported properties: a version string, a numeric revision, a subdomain URI and an
 * appliance flag. The flag has two getters over one field. Jackson serialises only
 * getIsAppliance(), and isIsAppliance() serves Java callers.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

public class SystemPropertiesJson extends BaseJson {

    private String serverVersion;
    private String wdPersonalOrgSubdomainURI;
    /**
     * Defaults to true, so an object whose setter is never called reports itself as an appliance.
     */
    private boolean isAppliance = true;
    private Integer serverRevision;
    public String getServerVersion() {
        return serverVersion;
    }
    public void setServerVersion(String serverVersion) {
        this.serverVersion = serverVersion;
    }
    public String getWdPersonalOrgSubdomainURI() {
        return wdPersonalOrgSubdomainURI;
    }
    public void setWdPersonalOrgSubdomainURI(String wdPersonalOrgSubdomainURI) {
        this.wdPersonalOrgSubdomainURI = wdPersonalOrgSubdomainURI;
    }

	@JsonIgnore
	public boolean isIsAppliance() {
		return isAppliance;
	}

	/**
	 * The getter Jackson writes, with the property name isAppliance taken from the method name.
	 */
	@JsonProperty
	@Deprecated
	public boolean getIsAppliance() {
		return isAppliance;
	}

	public void setIsAppliance(boolean isAppliance) {
		this.isAppliance = isAppliance;
	}

    public Integer getServerRevision() {
        return serverRevision;
    }
    
    public void setServerRevision(Integer serverRevision) {
        this.serverRevision = serverRevision;
    }
}
