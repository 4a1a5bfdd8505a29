package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class ActiveDirectoryGroupSuggestionJson extends BaseJson {

    private String activeDirectoryGroupGuid;
    private String name;
    private String location;

    public String getActiveDirectoryGroupGuid() {
        return activeDirectoryGroupGuid;
    }

    public void setActiveDirectoryGroupGuid(String activeDirectoryGroupGuid) {
        this.activeDirectoryGroupGuid = activeDirectoryGroupGuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }
}
