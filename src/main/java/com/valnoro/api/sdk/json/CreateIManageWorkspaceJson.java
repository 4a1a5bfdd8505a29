package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CreateIManageWorkspaceJson extends BaseJson {

    private String name;
    private String description;
    private String externalRepositoryGuid;
    private String itemId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getExternalRepositoryGuid() {
        return externalRepositoryGuid;
    }

    public void setExternalRepositoryGuid(String externalRepositoryGuid) {
        this.externalRepositoryGuid = externalRepositoryGuid;
    }

    public String getItemId() {
        return itemId;
    }

    public void setItemId(String itemId) {
        this.itemId = itemId;
    }
}
