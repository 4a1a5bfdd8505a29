/*
 * Request bean for permission details in a workspace. It holds a template filter, sets of document
 * and folder paths, a role filter string and an expired flag. The two path sets start empty and
 * are handed out by reference. The other fields are plain values that their setters replace.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TemplatePermissionsFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class ListTransientPermissionDetailsJson extends BaseJson{


    private String workspaceUuid;

    private TemplatePermissionsFilter permissionTemplateFilter;

    /**
     * The getter returns this live set, so adding paths through getDocumentPaths changes the
     * request; setDocumentPaths replaces the set, and a null argument leaves no set at all.
     */
    private Set<String> documentPaths = new HashSet<String>();
    
    private Set<String> folderPaths = new HashSet<String>();

    private String roomRoleFilter;

    /**
     * Boxed with a true default; setting null stores null.
     */
    private Boolean includeExpired = true;

    public TemplatePermissionsFilter getPermissionTemplateFilter() {
        return permissionTemplateFilter;
    }

    public void setPermissionTemplateFilter(TemplatePermissionsFilter permissionTemplateFilter) {
        this.permissionTemplateFilter = permissionTemplateFilter;
    }

    public Set<String> getDocumentPaths() {
        return documentPaths;
    }

    public void setDocumentPaths(Set<String> documentPaths) {
        this.documentPaths = documentPaths;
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

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public Set<String> getFolderPaths() {
        return folderPaths;
    }

    public void setFolderPaths(Set<String> folderPaths) {
        this.folderPaths = folderPaths;
    }
}
