package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListOrganizationWorkspaceRolesResponseJson extends BaseJson {

    private String uuid;
    private String name;
    private String acronym;
    private String description;
    private boolean isBuiltIn;
    private Set<WorkspaceCapabilityType> roomCapabilities;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAcronym() {
        return acronym;
    }

    public void setAcronym(String acronym) {
        this.acronym = acronym;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean getIsBuiltIn() {
        return isBuiltIn;
    }

    public void setIsBuiltIn(boolean isBuiltIn) {
        this.isBuiltIn = isBuiltIn;
    }

    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return roomCapabilities;
    }

    public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities) {
        this.roomCapabilities = roomCapabilities;
    }
}
