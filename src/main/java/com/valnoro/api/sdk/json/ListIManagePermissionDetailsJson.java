/*
 * Request body for listing permission details of folders and documents in an external workspace,
 * given by item id strings, with optional template and role filters. The id sets start empty
 * rather than null, and expired permissions are included by default.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TemplatePermissionsFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ListIManagePermissionDetailsJson extends BaseJson {


    /**
     * Both id sets are created empty and the getters return them directly, so callers can add ids
     * without calling the setters.
     */
    private Set<String> folderItemIds = new HashSet<String>();
    private Set<String> documentItemIds = new HashSet<String>();
    private TemplatePermissionsFilter permissionTemplateFilter;
    private String workspaceUuid;
    /**
     * The role filter is a free string, not an enum, unlike the template filter above.
     */
    private String roomRoleFilter;
    /**
     * Boxed TRUE, so expired permissions stay included unless set to false; null can also be set.
     */
    private Boolean includeExpired = Boolean.TRUE;

    public Set<String> getFolderItemIds() {
        return folderItemIds;
    }

    public void setFolderItemIds(Set<String> folderItemIds) {
        this.folderItemIds = folderItemIds;
    }

    public TemplatePermissionsFilter getPermissionTemplateFilter() {
        return permissionTemplateFilter;
    }

    public void setPermissionTemplateFilter(TemplatePermissionsFilter permissionTemplateFilter) {
        this.permissionTemplateFilter = permissionTemplateFilter;
    }

    public String getRoomRoleFilter() {
        return roomRoleFilter;
    }

    public void setRoomRoleFilter(String roomRoleFilter) {
        this.roomRoleFilter = roomRoleFilter;
    }

    public Boolean getIncludeExpired() {
        return includeExpired;
    }

    public void setIncludeExpired(Boolean includeExpired) {
        this.includeExpired = includeExpired;
    }

    public Set<String> getDocumentItemIds() {
        return documentItemIds;
    }

    public void setDocumentItemIds(Set<String> documentItemIds) {
        this.documentItemIds = documentItemIds;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }
}
