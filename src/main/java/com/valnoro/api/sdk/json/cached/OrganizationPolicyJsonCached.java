/*
 * Serves organization policy settings through overrides of the parent's getters. Each getter
 * returns whatever the inherited no-argument lookup getFromMapAndUpdateAttribute yields, cast to
 * the getter's declared type. No getter passes a key or argument, so the choice of entry is made
 * inside that inherited lookup. The getters share no state in this class and need no call order.
 * Every return type here is boxed (Boolean or Integer), so a null from the lookup reaches the
 * caller as null rather than being turned into a default.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationPolicyJson;

/**
 * Declares no fields or constructors, so all state lives in the parent; each override only changes
 * where a getter's value comes from.
 */
public class OrganizationPolicyJsonCached extends OrganizationPolicyJson {
    @Override
    public Boolean getAllowDownloadOriginal() {
        // The cast is checked only at run time, so a stored value that is not a Boolean throws
        // ClassCastException here, at call time, not when it was stored.
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowDownloadProtected() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowMobileAndroid() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowMobileBlackberry() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowMobileIos() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowMobileWindowsMobile() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowOpenOriginalsInOtherApps() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getDefaultAddGroupsAsDefaultEntity() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getDefaultChangeGroupsToAllDocs() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getDeleteFromDisk() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    /**
     * One of three Integer-typed getters here, with the license-hours and upload-limit getters;
     * the stored value must be an Integer, so a Long or another number type fails the cast instead
     * of being converted.
     */
    @Override
    public Integer getDownloadBandwidthLimit() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableBandwidthLimit() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableEditorApp() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableLibreOfficeInEditorApp() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableMicrosoftOfficeInEditorApp() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableRmsSealing() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableSREBroadcasting() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getGlobalDownloadControlled() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareAnnotationsWithAllWorkspaceGroups() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareAnnotationsWithSelectedGroups() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareAnnotationsWithUsersManually() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareAnnotationsWithWorkspaceAdmins() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareDocumentsWithAllWorkspaceGroups() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareDocumentsWithSelectedGroups() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareDocumentsWithUsersManually() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getIsAllowedToShareDocumentsWithWorkspaceAdmins() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    /**
     * Returns Integer, not int, so a null lookup result reaches the caller as null, and any
     * arithmetic on it must check for null first.
     */
    @Override
    public Integer getLicenseHoursValid() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getUploadBandwidthLimit() {
        return (Integer) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getUseAutoComplete() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAutoCompleteAllowToAll() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getAllowLockingDocuments() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Boolean getAllowOpenUnsupportedInOtherApps() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableSharingWithoutEmailNotification() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getShareFilesWithNotificationByDefault() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableComments() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getCommentsDefaultValue() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getForcePinWorkspaces() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }

    @Override
    public Boolean getEnableWopi() {
        return (Boolean) getFromMapAndUpdateAttribute();
    }
    
    @Override
    public Boolean getDisallowChangeToPermissionTemplates(){
        return (Boolean) getFromMapAndUpdateAttribute();
    }    

    @Override
    public Boolean getAllowShareEmailDomains() {
        // To add a getter, follow this shape: override the parent's getter and cast the lookup
        // result to its return type.
        return (Boolean) getFromMapAndUpdateAttribute();
    }
}
