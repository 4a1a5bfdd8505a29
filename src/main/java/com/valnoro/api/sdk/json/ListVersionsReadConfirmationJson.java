/*
 * Request bean carrying a set of version UUID strings, null until set and kept as the caller's own
 * set object.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListVersionsReadConfirmationJson extends BaseJson {

    private Set<String> versionUuids;

    public Set<String> getVersionUuids() {
        return versionUuids;
    }

    public void setVersionUuids(Set<String> versionUuids) {
        this.versionUuids = versionUuids;
    }
}
