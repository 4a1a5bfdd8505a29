/*
 * Request body pairing an item id with a workspace UUID; both are plain string properties with no
 * validation or defaults.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class AcquireIManageLicenseRequestJson extends BaseJson {
    /**
     * Both fields start null.
     */
    private String itemId;
    private String workspaceUuid;

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
