/*
 * Request bean holding workspace type strings, a fromDate and workspace keys as separate string
 * and integer sets; all start null, and the setters store the given objects without copying.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class ListUserSelectedWorkspacesUpdatedFoldersJson extends BaseJson {
    private Set<String> workspaceTypes;

    private Date fromDate;

    /**
     * The string and integer key sets are independent; nothing here merges them or checks that
     * they name the same workspaces.
     */
    private Set<String> workspaceGuids;

    private Set<Integer> workspaceIds;

    public Set<String> getWorkspaceGuids() {
        return workspaceGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }

    public Set<Integer> getWorkspaceIds() {
        return workspaceIds;
    }

    public void setWorkspaceIds(Set<Integer> workspaceIds) {
        this.workspaceIds = workspaceIds;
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
}
