/*
 * Request body for listing permission details in a room, for documents by guid and folders by guid
 * or numeric id, with optional template and role filters. The room is named by guid or id, and
 * expired permissions are included by default.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TemplatePermissionsFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListPermissionDetailsJson extends BaseJson {

    /**
     * All three id sets start null, unlike the external-workspace variant whose sets start empty,
     * so a caller must set the sets it uses before adding to them.
     */
    private Set<String> documentGuids;
    private Set<String> folderGuids;
    private Set<Integer> folderIds;
    /**
     * Nothing here checks that roomGuid or roomId is set, or settles which one applies if both
     * are.
     */
    private String roomGuid;
    private Integer roomId;
    /**
     * A primitive boolean, so unlike the boxed variant it can never be null; the default of true
     * keeps expired entries.
     */
    private boolean includeExpired = true;
    private TemplatePermissionsFilter permissionTemplateFilter;
    private String roomRoleFilter;

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Set<String> getFolderGuids() {
        return folderGuids;
    }

    public void setFolderGuids(Set<String> folderGuids) {
        this.folderGuids = folderGuids;
    }

    public boolean isIncludeExpired() {
        return includeExpired;
    }

    public void setIncludeExpired(boolean includeExpired) {
        this.includeExpired = includeExpired;
    }

    public Set<Integer> getFolderIds() {
        return folderIds;
    }

    public void setFolderIds(Set<Integer> folderIds) {
        this.folderIds = folderIds;
    }

    public TemplatePermissionsFilter getPermissionTemplateFilter() {
        return permissionTemplateFilter;
    }

    public void setPermissionTemplateFilter(TemplatePermissionsFilter permissionTemplateFilter) {
        this.permissionTemplateFilter = permissionTemplateFilter;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getRoomRoleFilter() {
        return roomRoleFilter;
    }

    public void setRoomRoleFilter(String roomRoleFilter) {
        this.roomRoleFilter = roomRoleFilter;
    }
}
