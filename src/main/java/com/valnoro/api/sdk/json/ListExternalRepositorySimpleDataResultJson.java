/*
 * Lighter result entry for an external repository, holding only name, type, uuid and inbound flag;
 * these are the fields of the connector result without allowExternalPermissions.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ExternalRepositoryType;
import com.valnoro.connectors.common.BaseJson;

public class ListExternalRepositorySimpleDataResultJson extends BaseJson {
    private String externalRepositoryName;
    private ExternalRepositoryType externalRepositoryType;
    private String externalRepositoryUuid;
    /**
     * Boxed, so the flag stays null until it is set.
     */
    private Boolean isInbound;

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

    public String getExternalRepositoryUuid() {
        return externalRepositoryUuid;
    }

    public void setExternalRepositoryUuid(String externalRepositoryUuid) {
        this.externalRepositoryUuid = externalRepositoryUuid;
    }

    /**
     * The bean-style names getIsInbound and setIsInbound give the property the name isInbound, the
     * same as in the connector result.
     */
    public Boolean getIsInbound() {
        return isInbound;
    }

    /**
     * The parameter is named inbound, so the assignment needs no this prefix.
     */
    public void setIsInbound(Boolean inbound) {
        isInbound = inbound;
    }
}
