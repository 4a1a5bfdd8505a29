/*
 * Carries a sync policy made of two sets of expression strings, one allowed and one blocked, plus
 * an optional numeric size limit. Every field starts null, and the accessors pass the same Set
 * references in and out.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class OrganizationSyncPolicyJson extends BaseJson {

    private Set<String> whitelistExpressions;
    private Set<String> blacklistExpressions;
    /**
     * Boxed, so an unset limit stays null instead of reading as zero.
     */
    private Long maxSize;

    public Set<String> getWhitelistExpressions() {
        return whitelistExpressions;
    }

    public void setWhitelistExpressions(Set<String> whitelistExpressions) {
        this.whitelistExpressions = whitelistExpressions;
    }

    public Set<String> getBlacklistExpressions() {
        return blacklistExpressions;
    }

    public void setBlacklistExpressions(Set<String> blacklistExpressions) {
        this.blacklistExpressions = blacklistExpressions;
    }

    public Long getMaxSize() {
        return maxSize;
    }

    public void setMaxSize(Long maxSize) {
        this.maxSize = maxSize;
    }
}
