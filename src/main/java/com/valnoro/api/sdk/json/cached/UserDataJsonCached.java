/*
 * Replaces each UserDataJson getter declared here with a call to the inherited
 * getFromMapAndUpdateAttribute() helper, whose generic result is cast to the getter's return type.
 * All of these return types are reference types, so a null from the helper is passed on instead of
 * being unboxed.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;
import com.valnoro.api.sdk.json.OrganizationSubdomainCustomizationJson;
import com.valnoro.api.sdk.json.OrganizationSyncPolicyJson;
import com.valnoro.api.sdk.json.PermissionTemplatePayloadJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;
import com.valnoro.api.sdk.json.UserDataJson;

import java.util.Set;

public class UserDataJsonCached extends UserDataJson {
    @Override
    public PermissionTemplatePayloadJson getDefaultExchangePermissions() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getTimezoneOffset() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Set<OrgCapabilityType> getOrgCapabilities() {
        // The set is returned as the helper supplies it, cast only to the erased Set type, so its
        // elements are not checked here; an element of the wrong type fails only when a caller
        // reads it as OrgCapabilityType.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public UserAbilitiesJson getAbilities() {
        // Returns whatever UserAbilitiesJson instance the helper supplies; this override does not
        // wrap or convert it.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getEmail() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public String getFullName() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationSubdomainCustomizationJson getOrganizationSubdomainCustomization() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationSyncPolicyJson getOrganizationSyncPolicyJson() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getCanChangePermissions() {
        // The Boolean wrapper lets a missing value come back as null instead of throwing, so each
        // caller chooses its own default.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableWopi() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableVideoFile() {
        return getFromMapAndUpdateAttribute();
    }
}
