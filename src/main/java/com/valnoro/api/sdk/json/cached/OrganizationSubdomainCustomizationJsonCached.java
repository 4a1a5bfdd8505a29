/*
 * Overrides the parent's subdomain customization getters so each returns the value from the
 * inherited getFromMapAndUpdateAttribute lookup. The show flags are cast to Boolean and the URLs
 * and links to String. Both are reference types, so a null result passes straight through to the
 * caller.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationSubdomainCustomizationJson;

public class OrganizationSubdomainCustomizationJsonCached extends OrganizationSubdomainCustomizationJson {

    @Override
    public Boolean getShowQuickStartGuideLink() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getShowSupportLink() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getShowHelpLink() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getSupportUrl() {
        // A non-String value for this getter throws ClassCastException here; the string is
        // returned as stored, with no URL parsing or checking.
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getHelpUrl() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getTermsAndConditionsUrl() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getPrivacyPolicyUrl() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getQuickStartGuideLink() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public String getContactSupportLink() {
        return (String) getFromMapAndUpdateAttribute();
    }
    @Override
    public Boolean getShowContactSupportLink() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
}
