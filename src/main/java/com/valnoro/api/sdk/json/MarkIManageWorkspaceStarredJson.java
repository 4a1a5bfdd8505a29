/*
 * Request bean holding a boxed Boolean value and a set of workspace GUIDs, both null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class MarkIManageWorkspaceStarredJson extends BaseJson {

    private Boolean value;
    private Set<String> workspaceGuids;

    /**
     * Unboxes the field to a primitive, so setValue must first be called with a non-null value, or
     * this call throws NullPointerException.
     */
    public boolean getValue() {
        return value;
    }

    public void setValue(Boolean value) {
        this.value = value;
    }

    public Set<String> getWorkspaceGuids() {
        return workspaceGuids;
    }

    public void setWorkspaceGuids(Set<String> workspaceGuids) {
        this.workspaceGuids = workspaceGuids;
    }
}
