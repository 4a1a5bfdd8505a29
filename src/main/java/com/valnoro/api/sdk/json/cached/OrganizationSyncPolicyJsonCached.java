/*
 * Overrides the sync policy getters to return the inherited lookup's value, with the two
 * expression sets cast to Set<String> and the size cast to Long.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationSyncPolicyJson;

import java.util.Set;

public class OrganizationSyncPolicyJsonCached extends OrganizationSyncPolicyJson {

    @Override
    public Set<String> getWhitelistExpressions() {
        // The generic cast is unchecked, so only the Set type is verified now; an element that is
        // not a String fails later, where it is read.
        return (Set<String>) getFromMapAndUpdateAttribute();
    }

    @Override
    public Set<String> getBlacklistExpressions() {
        return (Set<String>) getFromMapAndUpdateAttribute();
    }

    @Override
    public Long getMaxSize() {
        return (Long) getFromMapAndUpdateAttribute();
    }
}
