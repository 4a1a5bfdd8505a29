/*
 * Response body returning a workspace UUID and a path as two independent string properties;
 * neither is validated or defaulted here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AcquireTransientLicenseResponseJson extends BaseJson {

    private String workspaceUuid;
    /**
     * Stored exactly as set, with no trailing-slash handling.
     */
    private String path;

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
