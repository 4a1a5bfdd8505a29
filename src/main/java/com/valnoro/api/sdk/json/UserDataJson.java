/*
 * Holds per-user account and organization data as a plain bean: each getter returns its field, and
 * each setter stores the given reference unchanged, with no checks or copying. The appliance flag
 * is the one value with two JSON names. It has paired annotated accessors, so it is written under
 * one key and accepted under two on input. Equality does not compare fields directly; it compares
 * what getJson() returns for each object.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.common.ItemListJson;
import com.valnoro.api.sdk.enums.OrgCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.List;
import java.util.Set;

public class UserDataJson extends BaseJson {

    /**
     * Boxed Booleans like this one can be null, which callers must tell apart from false; the
     * primitive flags further down read false until set.
     */
    private Boolean enableWopi;
    private Boolean canChangePermissions;
    private String userGuid;
    private OrganizationPolicyJson organizationPolicyJson;
    /**
     * Backing field for both getters and both setters of the appliance flag; bean naming derives
     * the key "isAppliance" from isIsAppliance and setIsAppliance, and "appliance" from
     * isAppliance and setAppliance.
     */
    private boolean isAppliance;
    private OrganizationSyncPolicyJson organizationSyncPolicyJson;
    private OrganizationCustomizationJson organizationCustomization;
    private String language;
    private String email;
    private UserAbilitiesJson abilities;
    /**
     * Stored exactly as passed, so null and an empty set are both possible and remain distinct.
     */
    private Set<OrgCapabilityType> orgCapabilities;
    private OrganizationSubdomainCustomizationJson organizationSubdomainCustomization;
    private String logoUrl;
    /**
     * Boxed so that an unset offset stays null instead of reading as zero.
     */
    private Integer timezoneOffset;
    private PermissionTemplatePayloadJson defaultExchangePermissions;
    private String mainServer;
    private ItemListJson roomList;
    /**
     * Primitive, so it cannot express absence and reads false until setSendNotifications(true) is
     * called.
     */
    private boolean sendNotifications;
    private boolean didModifyWorkspaceList;
    private String fullName;
    /**
     * The setter keeps the caller's list reference, so later changes to that list are visible
     * through getTags.
     */
    private List<TagTreeJson> tags;
    private Boolean enableVideoFile;

    public List<TagTreeJson> getTags() {
        return tags;
    }

    public void setTags(List<TagTreeJson> tags) {
        this.tags = tags;
    }

    public boolean isDidModifyWorkspaceList() {
        return didModifyWorkspaceList;
    }

    public void setDidModifyWorkspaceList(boolean didModifyWorkspaceList) {
        this.didModifyWorkspaceList = didModifyWorkspaceList;
    }

    public boolean isSendNotifications() {
        return sendNotifications;
    }

    public void setSendNotifications(boolean sendNotifications) {
        this.sendNotifications = sendNotifications;
    }

    public ItemListJson getRoomList() {
        return roomList;
    }

    public void setRoomList(ItemListJson roomList) {
        this.roomList = roomList;
    }

    public String getMainServer() {
        return mainServer;
    }

    public void setMainServer(String mainServer) {
        this.mainServer = mainServer;
    }

    public PermissionTemplatePayloadJson getDefaultExchangePermissions() {
        return defaultExchangePermissions;
    }

    public void setDefaultExchangePermissions(PermissionTemplatePayloadJson defaultExchangePermissions) {
        this.defaultExchangePermissions = defaultExchangePermissions;
    }

    public Integer getTimezoneOffset() {
        return timezoneOffset;
    }

    public void setTimezoneOffset(Integer timezoneOffset) {
        this.timezoneOffset = timezoneOffset;
    }

    public String getLogoUrl() {
        return logoUrl;
    }

    public void setLogoUrl(String logoUrl) {
        this.logoUrl = logoUrl;
    }

    public OrganizationSubdomainCustomizationJson getOrganizationSubdomainCustomization() {
        return organizationSubdomainCustomization;
    }

    public void setOrganizationSubdomainCustomization(OrganizationSubdomainCustomizationJson organizationSubdomainCustomization) {
        this.organizationSubdomainCustomization = organizationSubdomainCustomization;
    }

    public Set<OrgCapabilityType> getOrgCapabilities() {
        return orgCapabilities;
    }

    public void setOrgCapabilities(Set<OrgCapabilityType> orgCapabilities) {
        this.orgCapabilities = orgCapabilities;
    }

    public UserAbilitiesJson getAbilities() {
        return abilities;
    }

    public void setAbilities(UserAbilitiesJson abilities) {
        this.abilities = abilities;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public OrganizationSyncPolicyJson getOrganizationSyncPolicyJson() {
        return organizationSyncPolicyJson;
    }

    public void setOrganizationSyncPolicyJson(OrganizationSyncPolicyJson organizationSyncPolicyJson) {
        this.organizationSyncPolicyJson = organizationSyncPolicyJson;
    }

    public OrganizationCustomizationJson getOrganizationCustomization() {
        return organizationCustomization;
    }

    public void setOrganizationCustomization(OrganizationCustomizationJson organizationCustomization) {
        this.organizationCustomization = organizationCustomization;
    }

    /**
     * Ignored by Jackson, so output carries no "isAppliance" key; Java callers can still read the
     * flag through it.
     */
    @JsonIgnore
    public boolean isIsAppliance() {
        return isAppliance;
    }

    /**
     * The only annotated getter for the flag, so Jackson writes the value under the key
     * "appliance", taken from the method name; both getters return the same field.
     */
    @JsonProperty
    @Deprecated
    public boolean isAppliance() {
        return isAppliance;
    }

    /**
     * This setter is annotated, so the JSON mapper uses it when reading, under the name
     * "isAppliance", even though its getter is ignored.
     */
    @JsonProperty
    public void setIsAppliance(boolean isAppliance) {
        this.isAppliance = isAppliance;
    }

    /**
     * Writes the same field as setIsAppliance. JSON mapping uses it when reading the name "appliance".
     */
    @JsonProperty
    @Deprecated
    public void setAppliance(boolean isAppliance) {
        this.isAppliance = isAppliance;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return organizationPolicyJson;
    }

    public void setOrganizationPolicyJson(OrganizationPolicyJson organizationPolicyJson) {
        this.organizationPolicyJson = organizationPolicyJson;
    }

    public String getUserGuid() {
        return userGuid;
    }

    public void setUserGuid(String userGuid) {
        this.userGuid = userGuid;
    }

    public Boolean getEnableWopi() {
        return enableWopi;
    }

    public void setEnableWopi(Boolean enableWopi) {
        this.enableWopi = enableWopi;
    }

    public Boolean getCanChangePermissions() {
        return canChangePermissions;
    }

    public void setCanChangePermissions(Boolean canChangePermissions) {
        this.canChangePermissions = canChangePermissions;
    }

    public Boolean getEnableVideoFile() {
        return enableVideoFile;
    }

    public void setEnableVideoFile(Boolean enableVideoFile) {
        this.enableVideoFile = enableVideoFile;
    }

    /**
     * Two instances are equal only when their getJson() results are equal, so a change shows up
     * here only through what getJson() returns. A null argument or an object of any other type
     * fails the instanceof check and yields false.
     */
    @Override
    public boolean equals(final Object o) {
        if (o instanceof UserDataJson) {
            return getJson().equals(((UserDataJson) o).getJson());
        }
        return false;
    }
}
