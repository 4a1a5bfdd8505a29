/*
 * Holds an organization's policy settings as a flat set of wrapper-typed fields, each with one
 * getter and one setter that store and return the value unchanged. No method validates a value,
 * derives one value from another or checks two fields against each other, so any combination of
 * values is accepted, nulls included. Every field is a Boolean, Integer or String object, so each
 * can be null; four Boolean fields start at Boolean.FALSE and the rest start null. Fields may be
 * set in any order, and a later setter call simply overwrites the earlier value.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

/**
 * Subclasses BaseJson but overrides none of its methods, so whatever that base class supplies
 * applies unchanged to these fields.
 */
public class OrganizationPolicyJson extends BaseJson {

    /**
     * Starts null, and its getter returns null until a setter runs, so readers must handle null
     * apart from false.
     */
    private Boolean enableEditorApp;
	/**
	 * The annotation marks only the field; its getter and setter are not annotated, so code that
	 * calls them gets no deprecation warning from the compiler.
	 */
	@Deprecated
	private Boolean enableOnlineViewerForUnsupportedBrowsers;
    /**
     * Stored apart from enableEditorApp: nothing here clears or checks this flag when that one is
     * false or null.
     */
    private Boolean enableLibreOfficeInEditorApp;

    private Boolean enableMicrosoftOfficeInEditorApp;

    private Boolean enableSalesForce;
    private Boolean enableWivi;

    private Boolean disallowChangeToPermissionTemplates;
    private Boolean forcePinWorkspaces;
    /**
     * enableComments and commentsDefaultValue are separate fields; neither setter reads or changes
     * the other, so a default can be stored while comments are disabled.
     */
    private Boolean enableComments;
    private Boolean commentsDefaultValue;
    private Boolean defaultChangeGroupsToAllDocs;
    private Boolean enableSREBroadcasting;
    private Boolean enableRmsSealing;
    /**
     * Starts as Boolean.FALSE, so a new instance reports false here rather than null; passing null
     * to the setter still clears it.
     */
    private Boolean enableSharingWithoutEmailNotification = Boolean.FALSE;
    /**
     * The four document-sharing flags and the four annotation-sharing flags below are independent,
     * and none is derived from another, so all eight may be true, false or null at the same time.
     */
    private Boolean isAllowedToShareDocumentsWithAllWorkspaceGroups;
    private Boolean isAllowedToShareDocumentsWithSelectedGroups;
    private Boolean isAllowedToShareDocumentsWithWorkspaceAdmins;
    private Boolean isAllowedToShareDocumentsWithUsersManually;
    private Boolean isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    private Boolean isAllowedToShareAnnotationsWithSelectedGroups;
    private Boolean isAllowedToShareAnnotationsWithWorkspaceAdmins;
    private Boolean isAllowedToShareAnnotationsWithUsersManually;
    /**
     * enableWopi and wopiDiscoveryUrl are set separately, and the URL is kept as given even while
     * the flag is false or null; no format check runs on the string.
     */
    private Boolean enableWopi;
    private String wopiDiscoveryUrl;
    private Boolean enableEmailInjector;
    private Boolean enableEmailProtector;
    /**
     * Neither bandwidth setter reads this flag, so limits can be stored while it is false or null.
     */
    private Boolean enableBandwidthLimit;
    private Boolean enableCloudStorageWorkspaces;
    private Boolean blockNonProvisionedUsers;
    private Boolean globalDownloadControlled;
    private Boolean allowLockingDocuments;

    private Boolean allowTrackingFromMicrosoftOfficeDocuments;
    /**
     * Only a stored flag; no method in this class deletes anything or acts on its value.
     */
    private Boolean deleteFromDisk;
    private Boolean allowOpenOriginalsInOtherApps;
    private Boolean allowDownloadProtected;
    private Boolean allowDownloadOriginal;
    private Boolean allowOpenUnsupportedInOtherApps;
    /**
     * Both limits are Integers with no range or unit check: zero, negative numbers and null are
     * stored exactly as given.
     */
    private Integer uploadBandwidthLimit;
    private Integer downloadBandwidthLimit;
    /**
     * The four mobile platform flags are separate fields with no shared default; a platform that
     * was never set reads as null, not false.
     */
    private Boolean allowMobileIos;
    private Boolean allowMobileAndroid;
    private Boolean allowMobileWindowsMobile;
    private Boolean allowMobileBlackberry;
    /**
     * Null here is distinct from zero, since no default or range check is applied on either side.
     */
    private Integer licenseHoursValid;

	/**
	 * Holds only an on or off flag; no list of domains is kept in this class.
	 */
	private Boolean allowShareEmailDomains;

    /**
     * These three start as Boolean.FALSE; autoCompleteAllowToAll and useAutoComplete are stored
     * independently, so setting one true leaves the other unchanged.
     */
    private Boolean useAutoComplete = Boolean.FALSE;
    private Boolean shareFilesWithNotificationByDefault = Boolean.FALSE;
    private Boolean autoCompleteAllowToAll = Boolean.FALSE;
    /**
     * Unlike the three fields above, this one starts null.
     */
    private Boolean defaultAddGroupsAsDefaultEntity;

	/**
	 * Each getter in this class returns the stored object itself with no null-to-false conversion,
	 * so unboxing the result into a primitive boolean throws NullPointerException when the field
	 * is unset.
	 */
	public Boolean getEnableLibreOfficeInEditorApp() {
        return enableLibreOfficeInEditorApp;
    }

    public void setEnableLibreOfficeInEditorApp(Boolean enableLibreOfficeInEditorApp) {
        this.enableLibreOfficeInEditorApp = enableLibreOfficeInEditorApp;
    }

    public Boolean getAllowOpenOriginalsInOtherApps() {
        return allowOpenOriginalsInOtherApps;
    }

    public void setAllowOpenOriginalsInOtherApps(Boolean allowOpenOriginalsInOtherApps) {
        this.allowOpenOriginalsInOtherApps = allowOpenOriginalsInOtherApps;
    }

    public Boolean getAllowMobileAndroid() {
        return allowMobileAndroid;
    }

    public void setAllowMobileAndroid(Boolean allowMobileAndroid) {
        this.allowMobileAndroid = allowMobileAndroid;
    }

    public Boolean getBlockNonProvisionedUsers() {
        return blockNonProvisionedUsers;
    }

    public void setBlockNonProvisionedUsers(Boolean blockNonProvisionedUsers) {
        this.blockNonProvisionedUsers = blockNonProvisionedUsers;
    }

    /**
     * Accessor names repeat the field name after get or set, so under JavaBeans naming the
     * property keeps its is prefix, as in isAllowedToShareAnnotationsWithWorkspaceAdmins.
     */
    public Boolean getIsAllowedToShareAnnotationsWithWorkspaceAdmins() {
        return isAllowedToShareAnnotationsWithWorkspaceAdmins;
    }

    public void setIsAllowedToShareAnnotationsWithWorkspaceAdmins(Boolean isAllowedToShareAnnotationsWithWorkspaceAdmins) {
        this.isAllowedToShareAnnotationsWithWorkspaceAdmins = isAllowedToShareAnnotationsWithWorkspaceAdmins;
    }

    public Boolean getEnableOnlineViewerForUnsupportedBrowsers() {
        return enableOnlineViewerForUnsupportedBrowsers;
    }

    /**
     * Accepts null like every other setter; no method but its getter reads this field.
     */
    public void setEnableOnlineViewerForUnsupportedBrowsers(Boolean enableOnlineViewerForUnsupportedBrowsers) {
        this.enableOnlineViewerForUnsupportedBrowsers = enableOnlineViewerForUnsupportedBrowsers;
    }

    public Boolean getIsAllowedToShareAnnotationsWithUsersManually() {
        return isAllowedToShareAnnotationsWithUsersManually;
    }

    public void setIsAllowedToShareAnnotationsWithUsersManually(Boolean isAllowedToShareAnnotationsWithUsersManually) {
        this.isAllowedToShareAnnotationsWithUsersManually = isAllowedToShareAnnotationsWithUsersManually;
    }

    public Boolean getEnableCloudStorageWorkspaces() {
        return enableCloudStorageWorkspaces;
    }

    public void setEnableCloudStorageWorkspaces(Boolean enableCloudStorageWorkspaces) {
        this.enableCloudStorageWorkspaces = enableCloudStorageWorkspaces;
    }

    public Boolean getIsAllowedToShareDocumentsWithSelectedGroups() {
        return isAllowedToShareDocumentsWithSelectedGroups;
    }

    public void setIsAllowedToShareDocumentsWithSelectedGroups(Boolean isAllowedToShareDocumentsWithSelectedGroups) {
        this.isAllowedToShareDocumentsWithSelectedGroups = isAllowedToShareDocumentsWithSelectedGroups;
    }

    public Boolean getEnableMicrosoftOfficeInEditorApp() {
        return enableMicrosoftOfficeInEditorApp;
    }

    public void setEnableMicrosoftOfficeInEditorApp(Boolean enableMicrosoftOfficeInEditorApp) {
        this.enableMicrosoftOfficeInEditorApp = enableMicrosoftOfficeInEditorApp;
    }

    public Boolean getAllowMobileWindowsMobile() {
        return allowMobileWindowsMobile;
    }

    public void setAllowMobileWindowsMobile(Boolean allowMobileWindowsMobile) {
        this.allowMobileWindowsMobile = allowMobileWindowsMobile;
    }

    /**
     * Returns the URL string exactly as stored, with no trimming, no parsing and no check that
     * enableWopi is true.
     */
    public String getWopiDiscoveryUrl() {
        return wopiDiscoveryUrl;
    }

    public void setWopiDiscoveryUrl(String wopiDiscoveryUrl) {
        this.wopiDiscoveryUrl = wopiDiscoveryUrl;
    }

    public Boolean getEnableEmailProtector() {
        return enableEmailProtector;
    }

    public void setEnableEmailProtector(Boolean enableEmailProtector) {
        this.enableEmailProtector = enableEmailProtector;
    }

    public Boolean getDeleteFromDisk() {
        return deleteFromDisk;
    }

    public void setDeleteFromDisk(Boolean deleteFromDisk) {
        this.deleteFromDisk = deleteFromDisk;
    }

    public Boolean getAllowDownloadProtected() {
        return allowDownloadProtected;
    }

    public void setAllowDownloadProtected(Boolean allowDownloadProtected) {
        this.allowDownloadProtected = allowDownloadProtected;
    }

    public Boolean getAllowMobileBlackberry() {
        return allowMobileBlackberry;
    }

    public void setAllowMobileBlackberry(Boolean allowMobileBlackberry) {
        this.allowMobileBlackberry = allowMobileBlackberry;
    }

    public Integer getLicenseHoursValid() {
        return licenseHoursValid;
    }

    /**
     * Example: after setLicenseHoursValid(0) the getter returns 0, while a new instance returns
     * null, so zero and unset stay distinguishable.
     */
    public void setLicenseHoursValid(Integer licenseHoursValid) {
        this.licenseHoursValid = licenseHoursValid;
    }

    public Boolean getIsAllowedToShareAnnotationsWithAllWorkspaceGroups() {
        return isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    }

    public void setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(Boolean isAllowedToShareAnnotationsWithAllWorkspaceGroups) {
        this.isAllowedToShareAnnotationsWithAllWorkspaceGroups = isAllowedToShareAnnotationsWithAllWorkspaceGroups;
    }

    public Boolean getDefaultAddGroupsAsDefaultEntity() {
        return defaultAddGroupsAsDefaultEntity;
    }

    public void setDefaultAddGroupsAsDefaultEntity(Boolean defaultAddGroupsAsDefaultEntity) {
        this.defaultAddGroupsAsDefaultEntity = defaultAddGroupsAsDefaultEntity;
    }

    public Boolean getAllowOpenUnsupportedInOtherApps() {
        return allowOpenUnsupportedInOtherApps;
    }

    public void setAllowOpenUnsupportedInOtherApps(Boolean allowOpenUnsupportedInOtherApps) {
        this.allowOpenUnsupportedInOtherApps = allowOpenUnsupportedInOtherApps;
    }

    /**
     * On a new instance this returns FALSE from the field initializer, unlike most getters here,
     * which return null until set.
     */
    public Boolean getUseAutoComplete() {
        return useAutoComplete;
    }

    /**
     * Passing null replaces the FALSE default, so a later getUseAutoComplete() returns null rather
     * than false.
     */
    public void setUseAutoComplete(Boolean useAutoComplete) {
        this.useAutoComplete = useAutoComplete;
    }

    public Boolean getAllowLockingDocuments() {
        return allowLockingDocuments;
    }

    public void setAllowLockingDocuments(Boolean allowLockingDocuments) {
        this.allowLockingDocuments = allowLockingDocuments;
    }

    public Boolean getShareFilesWithNotificationByDefault() {
        return shareFilesWithNotificationByDefault;
    }

    public void setShareFilesWithNotificationByDefault(Boolean shareFilesWithNotificationByDefault) {
        this.shareFilesWithNotificationByDefault = shareFilesWithNotificationByDefault;
    }

    public Boolean getEnableEditorApp() {
        return enableEditorApp;
    }

    public void setEnableEditorApp(Boolean enableEditorApp) {
        this.enableEditorApp = enableEditorApp;
    }

    public Boolean getEnableBandwidthLimit() {
        return enableBandwidthLimit;
    }

    public void setEnableBandwidthLimit(Boolean enableBandwidthLimit) {
        this.enableBandwidthLimit = enableBandwidthLimit;
    }

    public Boolean getGlobalDownloadControlled() {
        return globalDownloadControlled;
    }

    public void setGlobalDownloadControlled(Boolean globalDownloadControlled) {
        this.globalDownloadControlled = globalDownloadControlled;
    }

    public Boolean getEnableEmailInjector() {
        return enableEmailInjector;
    }

    public void setEnableEmailInjector(Boolean enableEmailInjector) {
        this.enableEmailInjector = enableEmailInjector;
    }

    public Integer getUploadBandwidthLimit() {
        return uploadBandwidthLimit;
    }

    /**
     * Example: setUploadBandwidthLimit(-1) stores -1 and getUploadBandwidthLimit() then returns
     * -1; what such a value means is left to callers.
     */
    public void setUploadBandwidthLimit(Integer uploadBandwidthLimit) {
        this.uploadBandwidthLimit = uploadBandwidthLimit;
    }

    public Boolean getAutoCompleteAllowToAll() {
        return autoCompleteAllowToAll;
    }

    public void setAutoCompleteAllowToAll(Boolean autoCompleteAllowToAll) {
        this.autoCompleteAllowToAll = autoCompleteAllowToAll;
    }

    public Boolean getIsAllowedToShareDocumentsWithWorkspaceAdmins() {
        return isAllowedToShareDocumentsWithWorkspaceAdmins;
    }

    public void setIsAllowedToShareDocumentsWithWorkspaceAdmins(Boolean isAllowedToShareDocumentsWithWorkspaceAdmins) {
        this.isAllowedToShareDocumentsWithWorkspaceAdmins = isAllowedToShareDocumentsWithWorkspaceAdmins;
    }

    public Boolean getEnableWopi() {
        return enableWopi;
    }

    public void setEnableWopi(Boolean enableWopi) {
        this.enableWopi = enableWopi;
    }

    public Boolean getAllowTrackingFromMicrosoftOfficeDocuments() {
        return allowTrackingFromMicrosoftOfficeDocuments;
    }

    public void setAllowTrackingFromMicrosoftOfficeDocuments(Boolean allowTrackingFromMicrosoftOfficeDocuments) {
        this.allowTrackingFromMicrosoftOfficeDocuments = allowTrackingFromMicrosoftOfficeDocuments;
    }

    public Boolean getIsAllowedToShareDocumentsWithUsersManually() {
        return isAllowedToShareDocumentsWithUsersManually;
    }

    public void setIsAllowedToShareDocumentsWithUsersManually(Boolean isAllowedToShareDocumentsWithUsersManually) {
        this.isAllowedToShareDocumentsWithUsersManually = isAllowedToShareDocumentsWithUsersManually;
    }

    /**
     * Stored apart from allowDownloadProtected and globalDownloadControlled; nothing here makes
     * one download flag depend on another.
     */
    public Boolean getAllowDownloadOriginal() {
        return allowDownloadOriginal;
    }

    public void setAllowDownloadOriginal(Boolean allowDownloadOriginal) {
        this.allowDownloadOriginal = allowDownloadOriginal;
    }

    public Boolean getEnableWivi() {
        return enableWivi;
    }

    public void setEnableWivi(Boolean enableWivi) {
        this.enableWivi = enableWivi;
    }

    public Boolean getEnableSalesForce() {
        return enableSalesForce;
    }

    public void setEnableSalesForce(Boolean enableSalesForce) {
        this.enableSalesForce = enableSalesForce;
    }

    public Integer getDownloadBandwidthLimit() {
        return downloadBandwidthLimit;
    }

    public void setDownloadBandwidthLimit(Integer downloadBandwidthLimit) {
        this.downloadBandwidthLimit = downloadBandwidthLimit;
    }

    public Boolean getIsAllowedToShareAnnotationsWithSelectedGroups() {
        return isAllowedToShareAnnotationsWithSelectedGroups;
    }

    public void setIsAllowedToShareAnnotationsWithSelectedGroups(Boolean isAllowedToShareAnnotationsWithSelectedGroups) {
        this.isAllowedToShareAnnotationsWithSelectedGroups = isAllowedToShareAnnotationsWithSelectedGroups;
    }

    /**
     * Returns null until setAllowMobileIos runs, since the field has no initializer.
     */
    public Boolean getAllowMobileIos() {
        return allowMobileIos;
    }

    public void setAllowMobileIos(Boolean allowMobileIos) {
        this.allowMobileIos = allowMobileIos;
    }

    public Boolean getEnableSharingWithoutEmailNotification() {
        return enableSharingWithoutEmailNotification;
    }

    /**
     * Overwrites the initial FALSE; the value has no effect on
     * shareFilesWithNotificationByDefault, which is stored separately.
     */
    public void setEnableSharingWithoutEmailNotification(Boolean enableSharingWithoutEmailNotification) {
        this.enableSharingWithoutEmailNotification = enableSharingWithoutEmailNotification;
    }

    public Boolean getIsAllowedToShareDocumentsWithAllWorkspaceGroups() {
        return isAllowedToShareDocumentsWithAllWorkspaceGroups;
    }

    public void setIsAllowedToShareDocumentsWithAllWorkspaceGroups(Boolean isAllowedToShareDocumentsWithAllWorkspaceGroups) {
        this.isAllowedToShareDocumentsWithAllWorkspaceGroups = isAllowedToShareDocumentsWithAllWorkspaceGroups;
    }

    public Boolean getEnableRmsSealing() {
        return enableRmsSealing;
    }

    public void setEnableRmsSealing(Boolean enableRmsSealing) {
        this.enableRmsSealing = enableRmsSealing;
    }

    public Boolean getEnableSREBroadcasting() {
        return enableSREBroadcasting;
    }

    public void setEnableSREBroadcasting(Boolean enableSREBroadcasting) {
        this.enableSREBroadcasting = enableSREBroadcasting;
    }

    public Boolean getDefaultChangeGroupsToAllDocs() {
        return defaultChangeGroupsToAllDocs;
    }

    public void setDefaultChangeGroupsToAllDocs(Boolean defaultChangeGroupsToAllDocs) {
        this.defaultChangeGroupsToAllDocs = defaultChangeGroupsToAllDocs;
    }

    public Boolean getCommentsDefaultValue() {
        return commentsDefaultValue;
    }

    public void setCommentsDefaultValue(Boolean commentsDefaultValue) {
        this.commentsDefaultValue = commentsDefaultValue;
    }

    public Boolean getEnableComments() {
        return enableComments;
    }

    public void setEnableComments(Boolean enableComments) {
        this.enableComments = enableComments;
    }

    public Boolean getForcePinWorkspaces() {
        return forcePinWorkspaces;
    }

    public void setForcePinWorkspaces(Boolean forcePinWorkspaces) {
        this.forcePinWorkspaces = forcePinWorkspaces;
    }

    /**
     * Stored like any other flag; setting it true makes no field read-only, because every setter
     * still writes its field unconditionally.
     */
    public Boolean getDisallowChangeToPermissionTemplates() {
        return disallowChangeToPermissionTemplates;
    }

    public void setDisallowChangeToPermissionTemplates(Boolean disallowChangeToPermissionTemplates) {
        this.disallowChangeToPermissionTemplates = disallowChangeToPermissionTemplates;
    }

    public Boolean getAllowShareEmailDomains() {
        return allowShareEmailDomains;
    }

    /**
     * Replaces the stored flag with whatever object is passed, null included, and touches no other
     * field.
     */
    public void setAllowShareEmailDomains(Boolean allowShareEmailDomains) {
        this.allowShareEmailDomains = allowShareEmailDomains;
    }
}
