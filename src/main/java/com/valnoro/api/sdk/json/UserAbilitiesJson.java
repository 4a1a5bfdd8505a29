/*
 * Holds a flat set of account flags and numeric limits as a Jackson-mapped bean, where each
 * private field is read and written only through its own getter and setter and Jackson binds JSON
 * keys to those accessors by name. Fields carry initial values, so a key missing from incoming
 * JSON leaves that value in place; for example, the Integer limits stay at Integer.MAX_VALUE and
 * spotlight stays true. Three flags (showFilters, isSdsTab, enableWecaConversion) have two getters
 * over one field, and @JsonIgnore and @JsonProperty pick the one Jackson writes through. No method
 * touches any field but its own, so setters can be called in any order.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

/**
 * Silences unused-declaration inspections for the whole class, since Jackson can reach these
 * accessors through reflection rather than through direct calls.
 */
@SuppressWarnings("UnusedDeclaration")
public class UserAbilitiesJson extends BaseJson{

	/**
	 * A primitive boolean with no initializer starts false, so an absent JSON key leaves such a
	 * flag off.
	 */
	private boolean showFilters;
    private boolean sortByLastModified;
    /**
     * The field name keeps the is prefix, so the plain bean accessors become isIsSdsTab and
     * setIsSdsTab. The extra isSdsTab and setSdsTab methods below read and write this same field.
     */
    private boolean isSdsTab;
	/**
	 * Integer.MAX_VALUE (2147483647) is the start value of this and most other boxed limits here.
	 * It stays if JSON omits the key, while an explicit JSON null passes null to the setter and
	 * replaces it.
	 */
	private Integer daysDocumentAvailable = Integer.MAX_VALUE;
    /**
     * Writing = false matches the Java default for boolean, so it changes nothing at runtime, here
     * or on the other fields that do the same.
     */
    private boolean downloadDefaultOff = false;
    private boolean enableNewUi;
    private boolean enableNewUiForAdmin;
    private boolean noContentSearch = false;
    /**
     * One of exactly three booleans that start true, along with horizontalWatermark and spotlight.
     * These stay true unless JSON or a caller sets false.
     */
    private boolean advancedSearch = true;
    private boolean roomAdminsCannotTrack = false;
    private Integer maxDocumentSize = Integer.MAX_VALUE;
    private boolean noViewerForDownloadOriginal = false;
    private boolean forwardBlocked = false;
    private Integer numberOfMaxUploadNewVersion = Integer.MAX_VALUE;
    private boolean watermarkDefaultOff = false;
    /**
     * Starts at 0, unlike the other Integer limits, which start at Integer.MAX_VALUE, and
     * secureTransferMode, which starts null.
     */
    private Integer daysDocumentAvailableAfterExpiration = 0;
    private Integer numberOfAttachmentsPerEmail = Integer.MAX_VALUE;
    private boolean canSend = false;
    private boolean javaPrintingDisabled = false;
    private boolean downloadDefaultOriginal = false;
    private boolean orgAdminsCannotTrack;
    private boolean noDownloadControlled = false;
    private Integer numberOfRecipientsPerEmail = Integer.MAX_VALUE;
    private boolean horizontalWatermark = true;
    /**
     * A long that starts at 2147483647, the int Integer.MAX_VALUE widened, not Long.MAX_VALUE.
     * setMaxStorageSize accepts any long, so values above this start value can still be stored.
     */
    private long maxStorageSize = Integer.MAX_VALUE;
    private boolean spotlight = true;
    
    /**
     * Every flag from here down to enableCustomLogo has no initializer and starts false.
     */
    private boolean secureTransferNotAllowed;
    private boolean admin;
	private boolean enableLegalHold;
    private boolean enableDRM;
    private boolean pinRequired;
    private boolean noPdfPrinters;
    private boolean sendFlavor;
    private boolean paidSICFlavor;
    private boolean enableSyncPolicies;
    private boolean enableSalesForce;
    private boolean enableSimpleSharing;
    private boolean enableICAP;
    private boolean enableTieredAdministratorRoles;
    private boolean enableAdProvisioning;
    private boolean enableLargeFilesOutlook;
    private boolean modifyProductName;
    private boolean enableUsageReports;
    private boolean enableSharepointExternalRepository;
    private boolean enableWorkspaceRoleBuilder;
    private boolean enableEmailProtector;
    private boolean enableSharePointProtector;
    private boolean enableEmailInjector;
    private boolean enableCmis;
    private boolean enableCmisExternalize;
    private boolean enableMobileEditing;
    private boolean enableDocumentTags;
    private boolean enableFileRetention;
    private boolean enableMyDox;
    private boolean enableReadConfirmation;
    private boolean enableSyncPoint;
    private boolean enableBlacklisting;
    private boolean enableComments;
    private boolean enableChangeLinks;
    private boolean enableAdvancedUploader;
    private boolean enableLockingDocuments;
    private boolean enableWopi;
    private boolean enableSyslog;
    private boolean enableWecaConversion;
    private boolean showLinkToOldInterface;
    private boolean enableCustomLogo;

    private boolean fullLogExport;
    private boolean vdrFlavor;
	private boolean noDownload;
    private boolean watermarkOriginal;
    private boolean offlineSeal;
    private boolean curtain;
    /**
     * The only Integer field with no initializer, so getSecureTransferMode returns null until a
     * setter or JSON supplies a value.
     */
    private Integer secureTransferMode;
    private boolean showFeedback;
    /**
     * Nested policy objects, this one and exchangesPolicy, start null and stay null when the JSON
     * lacks the key. Reading through them without a null check would throw NullPointerException.
     */
    private OrganizationWorkspacesPolicyJson workspacesPolicy;
    private boolean hasAccessToActiveDirectory;

    /**
     * Stored by reference: setExchangesPolicy keeps the caller's object, so later changes to that
     * object show through this bean.
     */
    private OrganizationExchangePolicyJson exchangesPolicy;

    public boolean isEnableComments() {
        return enableComments;
    }

    public void setEnableComments(boolean enableComments) {
        this.enableComments = enableComments;
    }

    public boolean isNoContentSearch() {
        return noContentSearch;
    }

    public void setNoContentSearch(boolean noContentSearch) {
        this.noContentSearch = noContentSearch;
    }

    public boolean isPaidSICFlavor() {
        return paidSICFlavor;
    }

    public void setPaidSICFlavor(boolean paidSICFlavor) {
        this.paidSICFlavor = paidSICFlavor;
    }

    /**
     * Returns true when never set, because advancedSearch starts true.
     */
    public boolean isAdvancedSearch() {
        return advancedSearch;
    }

    public void setAdvancedSearch(boolean advancedSearch) {
        this.advancedSearch = advancedSearch;
    }

    public boolean isSendFlavor() {
        return sendFlavor;
    }

    public void setSendFlavor(boolean sendFlavor) {
        this.sendFlavor = sendFlavor;
    }

    public boolean isEnableLegalHold() {
        return enableLegalHold;
    }

    public void setEnableLegalHold(boolean enableLegalHold) {
        this.enableLegalHold = enableLegalHold;
    }

    public boolean isSortByLastModified() {
        return sortByLastModified;
    }

    public void setSortByLastModified(boolean sortByLastModified) {
        this.sortByLastModified = sortByLastModified;
    }

    public boolean isOfflineSeal() {
        return offlineSeal;
    }

    public void setOfflineSeal(boolean offlineSeal) {
        this.offlineSeal = offlineSeal;
    }

    public boolean isSecureTransferNotAllowed() {
        return secureTransferNotAllowed;
    }

    public void setSecureTransferNotAllowed(boolean secureTransferNotAllowed) {
        this.secureTransferNotAllowed = secureTransferNotAllowed;
    }

    public boolean isShowLinkToOldInterface() {
        return showLinkToOldInterface;
    }

    public void setShowLinkToOldInterface(boolean showLinkToOldInterface) {
        this.showLinkToOldInterface = showLinkToOldInterface;
    }

    public boolean isEnableSyslog() {
        return enableSyslog;
    }

    public void setEnableSyslog(boolean enableSyslog) {
        this.enableSyslog = enableSyslog;
    }

    public boolean isEnableLargeFilesOutlook() {
        return enableLargeFilesOutlook;
    }

    public void setEnableLargeFilesOutlook(boolean enableLargeFilesOutlook) {
        this.enableLargeFilesOutlook = enableLargeFilesOutlook;
    }

    @JsonIgnore
    public boolean isShowFilters() {
        return showFilters;
    }

    @Deprecated
    @JsonProperty
    public boolean getShowFilters() {
        return showFilters;
    }

    /**
     * Not annotated, yet Jackson still binds an incoming showFilters key here, because
     * getShowFilters explicitly includes the property.
     */
    public void setShowFilters(boolean showFilters) {
        this.showFilters = showFilters;
    }

    public boolean isEnableReadConfirmation() {
        return enableReadConfirmation;
    }

    public void setEnableReadConfirmation(boolean enableReadConfirmation) {
        this.enableReadConfirmation = enableReadConfirmation;
    }

    /**
     * Returns the boxed value, which is null only if a caller or a JSON null set it. Unboxing that
     * null into an int throws NullPointerException.
     */
    public Integer getDaysDocumentAvailable() {
        return daysDocumentAvailable;
    }

    /**
     * Accepts null and any int, negatives included. Nothing here checks the range.
     */
    public void setDaysDocumentAvailable(Integer daysDocumentAvailable) {
        this.daysDocumentAvailable = daysDocumentAvailable;
    }

    public boolean isDownloadDefaultOff() {
        return downloadDefaultOff;
    }

    public void setDownloadDefaultOff(boolean downloadDefaultOff) {
        this.downloadDefaultOff = downloadDefaultOff;
    }

    public boolean isEnableNewUiForAdmin() {
        return enableNewUiForAdmin;
    }

    public void setEnableNewUiForAdmin(boolean enableNewUiForAdmin) {
        this.enableNewUiForAdmin = enableNewUiForAdmin;
    }

    public boolean isEnableSyncPolicies() {
        return enableSyncPolicies;
    }

    public void setEnableSyncPolicies(boolean enableSyncPolicies) {
        this.enableSyncPolicies = enableSyncPolicies;
    }

    public boolean isEnableAdvancedUploader() {
        return enableAdvancedUploader;
    }

    public void setEnableAdvancedUploader(boolean enableAdvancedUploader) {
        this.enableAdvancedUploader = enableAdvancedUploader;
    }

    public boolean isRoomAdminsCannotTrack() {
        return roomAdminsCannotTrack;
    }

    public void setRoomAdminsCannotTrack(boolean roomAdminsCannotTrack) {
        this.roomAdminsCannotTrack = roomAdminsCannotTrack;
    }

    /**
     * Returns 2147483647 until a setter or JSON changes it.
     */
    public Integer getMaxDocumentSize() {
        return maxDocumentSize;
    }

    /**
     * Like the other Integer setters, it stores its argument unchecked, so zero, negatives and
     * null are all kept as given.
     */
    public void setMaxDocumentSize(Integer maxDocumentSize) {
        this.maxDocumentSize = maxDocumentSize;
    }

    /**
     * Excluded from JSON so the field is written once, under the key that the annotated isSdsTab()
     * produces. Both getters read the same field.
     */
    @JsonIgnore
    public boolean isIsSdsTab() {
        return isSdsTab;
    }

    /**
     * Deprecated, yet still annotated, so it is the only getter Jackson serializes this field
     * through. Dropping it, or its annotation, leaves isIsSdsTab ignored and would remove the
     * field from the output.
     */
    @Deprecated
    @JsonProperty
    public boolean isSdsTab() {
        return isSdsTab;
    }

    /**
     * Java callers should use this setter. It writes the same field as setSdsTab, and JSON
     * mapping uses it when reading the name "isSdsTab".
     */
    @JsonProperty
    public void setIsSdsTab(boolean isSdsTab) {
        this.isSdsTab = isSdsTab;
    }

    /**
     * @deprecated use setIsSdsTab instead.
     */
    @Deprecated
    @JsonProperty
    public void setSdsTab(boolean isSdsTab) {
        // Same assignment as setIsSdsTab. Jackson uses this method to bind an incoming "sdsTab"
        // key, the key that isSdsTab() writes.
        this.isSdsTab = isSdsTab;
    }

    public boolean isEnableICAP() {
        return enableICAP;
    }

    public void setEnableICAP(boolean enableICAP) {
        this.enableICAP = enableICAP;
    }

    public boolean isNoViewerForDownloadOriginal() {
        return noViewerForDownloadOriginal;
    }

    public void setNoViewerForDownloadOriginal(boolean noViewerForDownloadOriginal) {
        this.noViewerForDownloadOriginal = noViewerForDownloadOriginal;
    }

    public boolean isEnableCustomLogo() {
        return enableCustomLogo;
    }

    public void setEnableCustomLogo(boolean enableCustomLogo) {
        this.enableCustomLogo = enableCustomLogo;
    }

    public boolean isEnableEmailInjector() {
        return enableEmailInjector;
    }

    public void setEnableEmailInjector(boolean enableEmailInjector) {
        this.enableEmailInjector = enableEmailInjector;
    }

    public boolean isOrgAdminsCannotTrack() {
        return orgAdminsCannotTrack;
    }

    public void setOrgAdminsCannotTrack(boolean orgAdminsCannotTrack) {
        this.orgAdminsCannotTrack = orgAdminsCannotTrack;
    }

    public boolean isForwardBlocked() {
        return forwardBlocked;
    }

    public void setForwardBlocked(boolean forwardBlocked) {
        this.forwardBlocked = forwardBlocked;
    }

    public boolean isEnableLockingDocuments() {
        return enableLockingDocuments;
    }

    public void setEnableLockingDocuments(boolean enableLockingDocuments) {
        this.enableLockingDocuments = enableLockingDocuments;
    }

    public boolean isEnableWopi() {
        return enableWopi;
    }

    public void setEnableWopi(boolean enableWopi) {
        this.enableWopi = enableWopi;
    }

    /**
     * Returns 2147483647 until set. A null set through setNumberOfMaxUploadNewVersion is returned
     * unchanged.
     */
    public Integer getNumberOfMaxUploadNewVersion() {
        return numberOfMaxUploadNewVersion;
    }

    public void setNumberOfMaxUploadNewVersion(Integer numberOfMaxUploadNewVersion) {
        this.numberOfMaxUploadNewVersion = numberOfMaxUploadNewVersion;
    }

    /**
     * May return null, since exchangesPolicy has no initializer and the setter accepts null.
     */
    public OrganizationExchangePolicyJson getExchangesPolicy() {
        return exchangesPolicy;
    }

    /**
     * Keeps the reference it is given. Passing null clears the nested policy.
     */
    public void setExchangesPolicy(OrganizationExchangePolicyJson exchangesPolicy) {
        this.exchangesPolicy = exchangesPolicy;
    }

    public boolean isWatermarkDefaultOff() {
        return watermarkDefaultOff;
    }

    public void setWatermarkDefaultOff(boolean watermarkDefaultOff) {
        this.watermarkDefaultOff = watermarkDefaultOff;
    }

    public boolean isEnableTieredAdministratorRoles() {
        return enableTieredAdministratorRoles;
    }

    public void setEnableTieredAdministratorRoles(boolean enableTieredAdministratorRoles) {
        this.enableTieredAdministratorRoles = enableTieredAdministratorRoles;
    }

    public boolean isEnableSalesForce() {
        return enableSalesForce;
    }

    public void setEnableSalesForce(boolean enableSalesForce) {
        this.enableSalesForce = enableSalesForce;
    }

    public boolean isEnableChangeLinks() {
        return enableChangeLinks;
    }

    public void setEnableChangeLinks(boolean enableChangeLinks) {
        this.enableChangeLinks = enableChangeLinks;
    }

    /**
     * Returns 0 until set, so a 0 result cannot tell an unset value from one explicitly set to 0.
     */
    public Integer getDaysDocumentAvailableAfterExpiration() {
        return daysDocumentAvailableAfterExpiration;
    }

    public void setDaysDocumentAvailableAfterExpiration(Integer daysDocumentAvailableAfterExpiration) {
        this.daysDocumentAvailableAfterExpiration = daysDocumentAvailableAfterExpiration;
    }

    public boolean isFullLogExport() {
        return fullLogExport;
    }

    public void setFullLogExport(boolean fullLogExport) {
        this.fullLogExport = fullLogExport;
    }

    public boolean isEnableFileRetention() {
        return enableFileRetention;
    }

    public void setEnableFileRetention(boolean enableFileRetention) {
        this.enableFileRetention = enableFileRetention;
    }

    /**
     * Ignored for JSON, so the key enableWecaConversion comes from getEnableWecaConversion. Both
     * getters return the same field.
     */
    @JsonIgnore
    public boolean isEnableWecaConversion() {
        return enableWecaConversion;
    }

    @Deprecated
    @JsonProperty
    public boolean getEnableWecaConversion() {
        return enableWecaConversion;
    }

    /**
     * Unannotated, yet bound on input to the key enableWecaConversion, because the property is
     * explicitly included through getEnableWecaConversion.
     */
    public void setEnableWecaConversion(boolean enableWecaConversion) {
        this.enableWecaConversion = enableWecaConversion;
    }

    /**
     * Returns 2147483647 until set, or null if null was stored.
     */
    public Integer getNumberOfAttachmentsPerEmail() {
        return numberOfAttachmentsPerEmail;
    }

    public void setNumberOfAttachmentsPerEmail(Integer numberOfAttachmentsPerEmail) {
        this.numberOfAttachmentsPerEmail = numberOfAttachmentsPerEmail;
    }

    /**
     * Returns false until set, since canSend starts false.
     */
    public boolean isCanSend() {
        return canSend;
    }

    public void setCanSend(boolean canSend) {
        this.canSend = canSend;
    }

    public boolean isCurtain() {
        return curtain;
    }

    public void setCurtain(boolean curtain) {
        this.curtain = curtain;
    }

    public boolean isNoPdfPrinters() {
        return noPdfPrinters;
    }

    public void setNoPdfPrinters(boolean noPdfPrinters) {
        this.noPdfPrinters = noPdfPrinters;
    }

    public boolean isEnableDRM() {
        return enableDRM;
    }

    public void setEnableDRM(boolean enableDRM) {
        this.enableDRM = enableDRM;
    }

    public boolean isNoDownload() {
        return noDownload;
    }

    public void setNoDownload(boolean noDownload) {
        this.noDownload = noDownload;
    }

    /**
     * Returns only what was stored. No method here derives admin from any other field.
     */
    public boolean isAdmin() {
        return admin;
    }

    public void setAdmin(boolean admin) {
        this.admin = admin;
    }

    public boolean isEnableNewUi() {
        return enableNewUi;
    }

    public void setEnableNewUi(boolean enableNewUi) {
        this.enableNewUi = enableNewUi;
    }

    public boolean isEnableSharePointProtector() {
        return enableSharePointProtector;
    }

    public void setEnableSharePointProtector(boolean enableSharePointProtector) {
        this.enableSharePointProtector = enableSharePointProtector;
    }

    public boolean isEnableBlacklisting() {
        return enableBlacklisting;
    }

    public void setEnableBlacklisting(boolean enableBlacklisting) {
        this.enableBlacklisting = enableBlacklisting;
    }

    public boolean isJavaPrintingDisabled() {
        return javaPrintingDisabled;
    }

    public void setJavaPrintingDisabled(boolean javaPrintingDisabled) {
        this.javaPrintingDisabled = javaPrintingDisabled;
    }

    public boolean isPinRequired() {
        return pinRequired;
    }

    public void setPinRequired(boolean pinRequired) {
        this.pinRequired = pinRequired;
    }

    public boolean isEnableEmailProtector() {
        return enableEmailProtector;
    }

    public void setEnableEmailProtector(boolean enableEmailProtector) {
        this.enableEmailProtector = enableEmailProtector;
    }

    public boolean isVdrFlavor() {
        return vdrFlavor;
    }

    public void setVdrFlavor(boolean vdrFlavor) {
        this.vdrFlavor = vdrFlavor;
    }

    public boolean isEnableWorkspaceRoleBuilder() {
        return enableWorkspaceRoleBuilder;
    }

    public void setEnableWorkspaceRoleBuilder(boolean enableWorkspaceRoleBuilder) {
        this.enableWorkspaceRoleBuilder = enableWorkspaceRoleBuilder;
    }

    /**
     * The field's has prefix is kept, so the JSON key follows the accessor name
     * hasAccessToActiveDirectory.
     */
    public boolean isHasAccessToActiveDirectory() {
        return hasAccessToActiveDirectory;
    }

    public void setHasAccessToActiveDirectory(boolean hasAccessToActiveDirectory) {
        this.hasAccessToActiveDirectory = hasAccessToActiveDirectory;
    }

    public boolean isDownloadDefaultOriginal() {
        return downloadDefaultOriginal;
    }

    public void setDownloadDefaultOriginal(boolean downloadDefaultOriginal) {
        this.downloadDefaultOriginal = downloadDefaultOriginal;
    }

    public boolean isEnableSimpleSharing() {
        return enableSimpleSharing;
    }

    public void setEnableSimpleSharing(boolean enableSimpleSharing) {
        this.enableSimpleSharing = enableSimpleSharing;
    }

    public boolean isEnableSyncPoint() {
        return enableSyncPoint;
    }

    public void setEnableSyncPoint(boolean enableSyncPoint) {
        this.enableSyncPoint = enableSyncPoint;
    }

    /**
     * May return null, because workspacesPolicy has no initializer.
     */
    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return workspacesPolicy;
    }

    /**
     * Stores the caller's object as is, so changes made to it later are visible through this bean.
     */
    public void setWorkspacesPolicy(OrganizationWorkspacesPolicyJson workspacesPolicy) {
        this.workspacesPolicy = workspacesPolicy;
    }

    public boolean isEnableCmisExternalize() {
        return enableCmisExternalize;
    }

    public void setEnableCmisExternalize(boolean enableCmisExternalize) {
        this.enableCmisExternalize = enableCmisExternalize;
    }

    public boolean isEnableMyDox() {
        return enableMyDox;
    }

    public void setEnableMyDox(boolean enableMyDox) {
        this.enableMyDox = enableMyDox;
    }

    public boolean isEnableCmis() {
        return enableCmis;
    }

    public void setEnableCmis(boolean enableCmis) {
        this.enableCmis = enableCmis;
    }

    public boolean isNoDownloadControlled() {
        return noDownloadControlled;
    }

    public void setNoDownloadControlled(boolean noDownloadControlled) {
        this.noDownloadControlled = noDownloadControlled;
    }

    public boolean isEnableSharepointExternalRepository() {
        return enableSharepointExternalRepository;
    }

    public void setEnableSharepointExternalRepository(boolean enableSharepointExternalRepository) {
        this.enableSharepointExternalRepository = enableSharepointExternalRepository;
    }

    public boolean isEnableAdProvisioning() {
        return enableAdProvisioning;
    }

    public void setEnableAdProvisioning(boolean enableAdProvisioning) {
        this.enableAdProvisioning = enableAdProvisioning;
    }

    public boolean isModifyProductName() {
        return modifyProductName;
    }

    public void setModifyProductName(boolean modifyProductName) {
        this.modifyProductName = modifyProductName;
    }

    /**
     * Returns 2147483647 until set. A null stored through the setter comes back as null.
     */
    public Integer getNumberOfRecipientsPerEmail() {
        return numberOfRecipientsPerEmail;
    }

    public void setNumberOfRecipientsPerEmail(Integer numberOfRecipientsPerEmail) {
        this.numberOfRecipientsPerEmail = numberOfRecipientsPerEmail;
    }

    public boolean isShowFeedback() {
        return showFeedback;
    }

    public void setShowFeedback(boolean showFeedback) {
        this.showFeedback = showFeedback;
    }

    /**
     * Returns null until set, unlike the other Integer getters, whose fields all have start
     * values.
     */
    public Integer getSecureTransferMode() {
        return secureTransferMode;
    }

    /**
     * Accepts null and any int without checks.
     */
    public void setSecureTransferMode(Integer secureTransferMode) {
        this.secureTransferMode = secureTransferMode;
    }

    public boolean isWatermarkOriginal() {
        return watermarkOriginal;
    }

    public void setWatermarkOriginal(boolean watermarkOriginal) {
        this.watermarkOriginal = watermarkOriginal;
    }

    /**
     * Returns true when never set, because horizontalWatermark starts true.
     */
    public boolean isHorizontalWatermark() {
        return horizontalWatermark;
    }

    public void setHorizontalWatermark(boolean horizontalWatermark) {
        this.horizontalWatermark = horizontalWatermark;
    }

    public boolean isEnableUsageReports() {
        return enableUsageReports;
    }

    public void setEnableUsageReports(boolean enableUsageReports) {
        this.enableUsageReports = enableUsageReports;
    }

    /**
     * Returns 2147483647 as a long until set.
     */
    public long getMaxStorageSize() {
        return maxStorageSize;
    }

    /**
     * Takes a primitive long, so it accepts any value from Long.MIN_VALUE to Long.MAX_VALUE but
     * never null.
     */
    public void setMaxStorageSize(long maxStorageSize) {
        this.maxStorageSize = maxStorageSize;
    }

    public boolean isEnableDocumentTags() {
        return enableDocumentTags;
    }

    public void setEnableDocumentTags(boolean enableDocumentTags) {
        this.enableDocumentTags = enableDocumentTags;
    }

    public boolean isEnableMobileEditing() {
        return enableMobileEditing;
    }

    public void setEnableMobileEditing(boolean enableMobileEditing) {
        this.enableMobileEditing = enableMobileEditing;
    }

    /**
     * Returns true when never set, because spotlight starts true.
     */
    public boolean isSpotlight() {
        return spotlight;
    }

    /**
     * Like every setter here, it changes only its own field.
     */
    public void setSpotlight(boolean spotlight) {
        this.spotlight = spotlight;
    }
}
