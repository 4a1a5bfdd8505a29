/*
 * Replaces each UserAbilitiesJson getter declared here with a call to the inherited
 * getFromMapAndUpdateAttribute() helper, so the value of every getter in this class comes from
 * that helper and not from the parent's getter bodies. No getter here holds state or takes
 * arguments; each is a single delegation. Java infers the helper's generic result type from each
 * declared return type. Getters with reference return types pass the helper's value through after
 * a cast, while boolean and long getters also unbox it.
 */
package com.valnoro.api.sdk.json.cached;

import com.valnoro.api.sdk.json.OrganizationExchangePolicyJson;
import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;
import com.valnoro.api.sdk.json.UserAbilitiesJson;

/**
 * The helper is called with no argument, so nothing in these overrides names the entry being read;
 * that choice is left entirely to the helper.
 */
public class UserAbilitiesJsonCached extends UserAbilitiesJson {

    @Override
    public Integer getNumberOfAttachmentsPerEmail() {
        // The Integer return type makes the compiler cast the helper's result to Integer: a null
        // result is returned as null, while a stored value of another type fails here with
        // ClassCastException.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isDownloadDefaultOriginal() {
        // A boolean return unboxes the helper's result through Boolean: a Boolean yields true or
        // false, a null raises NullPointerException at this return, and a non-Boolean value raises
        // ClassCastException.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isNoContentSearch() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableSharepointExternalRepository() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isFullLogExport() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isNoDownload() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSortByLastModified() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableWecaConversion() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isVdrFlavor() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSendFlavor() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableSyncPoint() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getDaysDocumentAvailableAfterExpiration() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isAdvancedSearch() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isNoDownloadControlled() {
        return getFromMapAndUpdateAttribute();
    }


    @Override
    public boolean isPaidSICFlavor() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isHasAccessToActiveDirectory() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isShowFeedback() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCurtain() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isDownloadDefaultOff() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isOfflineSeal() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isIsSdsTab() {
        // isIsSdsTab and isSdsTab are separate overrides that make the identical helper call;
        // which stored value each receives is decided by the helper, not here.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSdsTab() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isPinRequired() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableMobileEditing() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationExchangePolicyJson getExchangesPolicy() {
        // The nested policy object is returned as the helper supplies it, with only a cast to
        // OrganizationExchangePolicyJson; this override makes no copy.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getMaxDocumentSize() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableNewUi() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isCanSend() {
        return getFromMapAndUpdateAttribute();
    }


    @Override
    public boolean isShowLinkToOldInterface() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableNewUiForAdmin() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isForwardBlocked() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isNoPdfPrinters() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isShowFilters() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getNumberOfRecipientsPerEmail() {
        // As with the other Integer getters, null passes through unchanged, so a caller that
        // unboxes the result must check for null first.
        return getFromMapAndUpdateAttribute();
    }


    @Override
    public boolean isOrgAdminsCannotTrack() {
        return getFromMapAndUpdateAttribute();
    }


    @Override
    public Integer getSecureTransferMode() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getNumberOfMaxUploadNewVersion() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isJavaPrintingDisabled() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isWatermarkDefaultOff() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSecureTransferNotAllowed() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public long getMaxStorageSize() {
        // The long return unboxes through Long, so the stored value must be a Long: an Integer
        // such as 5 raises ClassCastException even though it would fit in a long, and null raises
        // NullPointerException.
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableUsageReports() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isHorizontalWatermark() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableBlacklisting() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isNoViewerForDownloadOriginal() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isRoomAdminsCannotTrack() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public Integer getDaysDocumentAvailable() {
        return getFromMapAndUpdateAttribute();
    }

    /**
     * Like the other primitive boolean getters, this one cannot report an unknown value: it
     * returns true, returns false, or throws from the cast or the unboxing.
     */
    @Override
    public boolean isAdmin() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isWatermarkOriginal() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableAdvancedUploader() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isSpotlight() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableLockingDocuments() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableComments() {
        return getFromMapAndUpdateAttribute();
    }

    @Override
    public boolean isEnableReadConfirmation() {
        // The last getter follows the same pattern; any getter the parent adds later is not routed
        // through the helper unless it is overridden here the same way.
        return getFromMapAndUpdateAttribute();
    }
}
