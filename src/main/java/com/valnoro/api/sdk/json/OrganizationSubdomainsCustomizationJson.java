/*
 * Holds two customization objects of the same type side by side, one for defaults and one for
 * subdomains. Both start null, and each setter stores the given reference as is, so changes made
 * through a returned object show up here.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class OrganizationSubdomainsCustomizationJson extends BaseJson {
    private OrganizationSubdomainCustomizationJson defaultCustomizations;

    private OrganizationSubdomainCustomizationJson subdomainCustomizations;

    public OrganizationSubdomainCustomizationJson getDefaultCustomizations() {
        return defaultCustomizations;
    }

    public void setDefaultCustomizations(OrganizationSubdomainCustomizationJson defaultCustomizations) {
        this.defaultCustomizations = defaultCustomizations;
    }

    public OrganizationSubdomainCustomizationJson getSubdomainCustomizations() {
        return subdomainCustomizations;
    }

    public void setSubdomainCustomizations(OrganizationSubdomainCustomizationJson subdomainCustomizations) {
        this.subdomainCustomizations = subdomainCustomizations;
    }
}
