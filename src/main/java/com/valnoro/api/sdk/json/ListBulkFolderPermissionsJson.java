/*
 * Request body for listing permissions on several folders of one room at once, with each folder
 * given by path or id and an optional template filter.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.TemplatePermissionsFilter;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListBulkFolderPermissionsJson extends BaseJson {

    /**
     * Null until set; the setter keeps the caller's Set itself, so later changes to that set show
     * up in this request.
     */
    private Set<PathOrFolderIdJson> folderPathsOrIds;

    /**
     * The room may be named by guid or by numeric id; nothing here checks that one, or only one,
     * of them is given.
     */
    private String roomGuid;
    private Integer roomId;
    private TemplatePermissionsFilter templatePermissionsFilter;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public Set<PathOrFolderIdJson> getFolderPathsOrIds() {
        return folderPathsOrIds;
    }

    public void setFolderPathsOrIds(Set<PathOrFolderIdJson> folderIds) {
        this.folderPathsOrIds = folderIds;
    }

    public TemplatePermissionsFilter getTemplatePermissionsFilter() {
        return templatePermissionsFilter;
    }

    public void setTemplatePermissionsFilter(TemplatePermissionsFilter templatePermissionsFilter) {
        this.templatePermissionsFilter = templatePermissionsFilter;
    }
}
