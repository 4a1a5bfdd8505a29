/*
 * Gives read access to external site data. Every getter delegates to the inherited
 * getFromMapAndUpdateAttribute helper and returns its value, including null, unchanged.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.ExternalSiteDataJson;

public class ExternalSiteDataJsonCached extends ExternalSiteDataJson {
    @Override
    public String getName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getSiteUrl() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getUserName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getTransientWorkspaceCredentialsUuid() {
        return getFromMapAndUpdateAttribute();
    }
}
