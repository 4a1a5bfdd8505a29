/*
 * Carries the result of a Dropbox access token check as a single Boolean.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class CheckDropboxAccessTokenResultJson extends BaseJson {

    /**
     * Defaults to false, so a result built with the no-argument constructor reports no valid
     * token.
     */
    private Boolean hasValidAccessToken = false;

    public CheckDropboxAccessTokenResultJson() {}

    /**
     * Stores the value as given, so passing null leaves the result as null rather than false.
     */
    public CheckDropboxAccessTokenResultJson(Boolean hasValidAccessToken) {
        this.hasValidAccessToken = hasValidAccessToken;
    }

    public Boolean getHasValidAccessToken() {
        return hasValidAccessToken;
    }

    public void setHasValidAccessToken(Boolean hasValidAccessToken) {
        this.hasValidAccessToken = hasValidAccessToken;
    }
}
