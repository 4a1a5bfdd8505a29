/*
 * Request bean carrying a fromDate, a set of workspace type strings, room keys as separate string
 * and integer lists, and an annotations flag; the collections start null and are stored by
 * reference.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class ListUserRoomsUpdatedDocumentsJson extends BaseJson {

    private Set<String> workspaceTypes;
    /**
     * The Date is stored by reference, so later changes to the caller's Date object show up here.
     */
    private Date fromDate;
    private List<String> roomGuids;
    private List<Integer> roomIds;

    /**
     * Primitive flag, false unless the setter is called with true.
     */
    private boolean includeAnnotationsUpdate = false;

    public boolean isIncludeAnnotationsUpdate() {
        return includeAnnotationsUpdate;
    }

    public void setIncludeAnnotationsUpdate(boolean includeAnnotationsUpdate) {
        this.includeAnnotationsUpdate = includeAnnotationsUpdate;
    }

    public List<String> getRoomGuids() {
        return roomGuids;
    }

    public void setRoomGuids(List<String> roomGuids) {
        this.roomGuids = roomGuids;
    }

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Set<String> getWorkspaceTypes() {
        return workspaceTypes;
    }

    public void setWorkspaceTypes(Set<String> workspaceTypes) {
        this.workspaceTypes = workspaceTypes;
    }

    public List<Integer> getRoomIds() {
        return roomIds;
    }

    public void setRoomIds(List<Integer> roomIds) {
        this.roomIds = roomIds;
    }
}
