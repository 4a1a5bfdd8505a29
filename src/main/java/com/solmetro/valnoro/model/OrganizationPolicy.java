/*
 * Wraps an organization policy JSON object and exposes its settings through getters and setters
 * that read and write straight through to it. The four annotation-sharing flags feed
 * isAllowedToShare, which getShareState checks first before walking a decision tree to pick one
 * ShareState; hasNoAutoComplete then classifies that state. Both manual-user flags are combined
 * with the global ValnoroSDKUtils.isSupportsDocumentUserLists switch, so the same JSON can give
 * different states depending on that switch. Static factories build all-on or all-off policies,
 * and equals and hashCode defer to the wrapped JSON.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.utils.ValnoroSDKUtils;
import com.valnoro.api.sdk.json.OrganizationPolicyJson;

import java.io.Serializable;

public class OrganizationPolicy implements Serializable {
	private static final long serialVersionUID = 4439861211649718275L;

	/**
	 * Never null after construction, because a null argument is replaced by an empty JSON object.
	 * A non-null argument is kept by reference, so changes made through this wrapper or through
	 * the caller's object are seen by both.
	 */
	private OrganizationPolicyJson organizationPolicyJson;
	
	public OrganizationPolicy(OrganizationPolicyJson organizationPolicyJson) {
		super();
		if (organizationPolicyJson == null) {
			this.organizationPolicyJson = new OrganizationPolicyJson();
		} else {
			this.organizationPolicyJson = organizationPolicyJson;
		}
	}
	
	public OrganizationPolicy() {
		this(null);
	}
	
	/**
	 * True when any of the four annotation-sharing flags is on. The || operator unboxes the
	 * Boolean getters, so a null flag reached before a true one throws NullPointerException and
	 * the method returns false. For example, all groups null with admins true still gives false,
	 * because all groups is evaluated first. The manual-users getter never returns null.
	 */
	public boolean isAllowedToShare() {
		try {
			return getIsAllowedToShareAnnotationsWithAllWorkspaceGroups() || getIsAllowedToShareAnnotationsWithSelectedGroups() || getIsAllowedToShareAnnotationsWithWorkspaceAdmins() || getIsAllowedToShareAnnotationsWithUsersManually();
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			return false;
		}
	}

	/**
	 * Returns NONE when nothing may be shared; otherwise it branches on admins, then all groups,
	 * then selected groups and manual users. Selected groups and manual users win over the broader
	 * admin and all-groups options whenever they are on. Any exception, such as a null flag being
	 * unboxed, also gives NONE.
	 */
	public ShareState getShareState() {
		if (!isAllowedToShare())
		{
			return ShareState.NONE;
		}
		
		try {
		// Example: admins and all groups on with selected groups and users off gives
		// MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED, and admins on alone gives TEXT_ONLY_ADMIN.
		if (getIsAllowedToShareAnnotationsWithWorkspaceAdmins())
		{
			if (getIsAllowedToShareAnnotationsWithAllWorkspaceGroups())
			{
				if (getIsAllowedToShareAnnotationsWithSelectedGroups())
				{
					if (getIsAllowedToShareAnnotationsWithUsersManually())
					{
						return ShareState.SELECTED_GROUPS_USERS;
					}
					else
					{
						return ShareState.SELECTED_GROUPS;
					}
				}
				else if (getIsAllowedToShareAnnotationsWithUsersManually())
				{
					return ShareState.SELECTED_USERS;
				}
				else
				{
					return ShareState.MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED;
				}
			}
			else
			{
				// Here manual users are checked before selected groups. So admins plus selected
				// groups plus users gives SELECTED_USERS, not the SELECTED_GROUPS_USERS that the
				// all-groups branch gives for the same pair.
				if (getIsAllowedToShareAnnotationsWithUsersManually())
				{
					return ShareState.SELECTED_USERS;
				}
				else if (getIsAllowedToShareAnnotationsWithSelectedGroups())
				{
					return ShareState.SELECTED_GROUPS;
				}
				else
				{
					return ShareState.TEXT_ONLY_ADMIN;
				}
			}
		} 
		else 
		{
			// With admins off, all groups on and nothing else gives TEXT_ONLY_ALL_PERMITTED;
			// adding manual users gives SELECTED_USERS.
			if (getIsAllowedToShareAnnotationsWithAllWorkspaceGroups())
			{
				if (getIsAllowedToShareAnnotationsWithSelectedGroups())
				{
					if (getIsAllowedToShareAnnotationsWithUsersManually())
					{
						return ShareState.SELECTED_GROUPS_USERS;
					}
					else
					{
						return ShareState.SELECTED_GROUPS;
					}
				}
				else 
				{
					if (getIsAllowedToShareAnnotationsWithUsersManually())
					{
						return ShareState.SELECTED_USERS;
					}
					else
					{
						return ShareState.TEXT_ONLY_ALL_PERMITTED;
					}
				}
			}
			else if (getIsAllowedToShareAnnotationsWithSelectedGroups())
			{
				// Without admins or all groups, selected groups decide as with all groups.
				if (getIsAllowedToShareAnnotationsWithUsersManually())
				{
					return ShareState.SELECTED_GROUPS_USERS;
				}
				else
				{
					return ShareState.SELECTED_GROUPS;
				}
			}
			else
			{
				// Reached only when admins, all groups and selected groups are all off. Because
				// isAllowedToShare passed, manual users must be on here.
				return ShareState.SELECTED_USERS;
			}
		}
		} catch (Exception e) {
			WDLog.getLog().printStackTrace(e);
			return ShareState.NONE;
		}
	}

    /**
     * Creates policy for administrative user.
     * User is allowed to share with all users and groups.
     * @return admin policy
     */
    public static OrganizationPolicy getAdminPolicy() {
        // Traced through getShareState, every flag on gives SELECTED_GROUPS_USERS while
        // ValnoroSDKUtils.isSupportsDocumentUserLists is set, and SELECTED_GROUPS otherwise.
        return createDefaultPolicy(true);
    }

    /**
     * With all flags off, isAllowedToShare is false, so getShareState returns NONE, and opening
     * originals in other apps is reported as false.
     */
    public static OrganizationPolicy getExchangePolicy() {
        return createDefaultPolicy(false);
    }

    /**
     * Puts the same value on the four annotation-sharing flags and on opening originals in other
     * apps. Document-sharing, download and all other settings keep whatever a fresh
     * OrganizationPolicyJson holds. Each call builds a new instance.
     */
    protected static OrganizationPolicy createDefaultPolicy(boolean state){
        OrganizationPolicy exchangePolicy = new OrganizationPolicy();
        exchangePolicy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(state);
        exchangePolicy.setIsAllowedToShareAnnotationsWithSelectedGroups(state);
        exchangePolicy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(state);
        exchangePolicy.setIsAllowedToShareAnnotationsWithUsersManually(state);
        exchangePolicy.setAllowOpenOriginalsInOtherApps(state);
        return exchangePolicy;
    }

	/**
	 * True only for the three states where neither selected groups nor manual users apply but
	 * admins or all groups do; for example, admins on alone gives TEXT_ONLY_ADMIN and so true.
	 * NONE and the SELECTED_ states give false. Recomputes getShareState on every call.
	 */
	public boolean hasNoAutoComplete() {
		final ShareState state = getShareState();
		return state == ShareState.TEXT_ONLY_ADMIN
			|| state == ShareState.TEXT_ONLY_ALL_PERMITTED
			|| state == ShareState.MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED;
	}
	/**
	 * Equality is that of the wrapped JSON objects, which matches hashCode. Because instanceof is
	 * used, a subclass instance can compare equal too.
	 */
	@Override
	public boolean equals(Object o) {
		if (o instanceof OrganizationPolicy) {
			return organizationPolicyJson.equals(((OrganizationPolicy) o).organizationPolicyJson);
		}
		// Any other object is never equal.
		return false;
	}
	/**
	 * Unlike most getters here, a missing value is reported as false rather than null;
	 * getAllowOpenOriginalsInOtherApps does the same.
	 */
	public Boolean getAllowDownloadOriginal() {
		Boolean allowDownloadOriginal = organizationPolicyJson.getAllowDownloadOriginal();
		return (allowDownloadOriginal == null) ? Boolean.FALSE : allowDownloadOriginal;
	}
	/**
	 * Like most getters below, passes the stored value through unchanged, null included.
	 */
	public Boolean getAllowDownloadProtected() {
		return organizationPolicyJson.getAllowDownloadProtected();
	}
	public Boolean getAllowMobileAndroid() {
		return organizationPolicyJson.getAllowMobileAndroid();
	}
	public Boolean getAllowMobileBlackberry() {
		return organizationPolicyJson.getAllowMobileBlackberry();
	}
	public Boolean getAllowMobileIos() {
		return organizationPolicyJson.getAllowMobileIos();
	}
	public Boolean getAllowMobileWindowsMobile() {
		return organizationPolicyJson.getAllowMobileWindowsMobile();
	}
	public Boolean getAllowOpenOriginalsInOtherApps() {
		Boolean allowOpenOriginalsInOtherApps = organizationPolicyJson.getAllowOpenOriginalsInOtherApps();
		return allowOpenOriginalsInOtherApps == null ? Boolean.FALSE: allowOpenOriginalsInOtherApps;
	}
	public Boolean getDefaultAddGroupsAsDefaultEntity() {
		return organizationPolicyJson.getDefaultAddGroupsAsDefaultEntity();
	}
	public Boolean getDefaultChangeGroupsToAllDocs() {
		return organizationPolicyJson.getDefaultChangeGroupsToAllDocs();
	}
	public Boolean getDeleteFromDisk() {
		return organizationPolicyJson.getDeleteFromDisk();
	}
	/**
	 * Integer limits are returned as stored, with no unit conversion or range check here.
	 */
	public Integer getDownloadBandwidthLimit() {
		return organizationPolicyJson.getDownloadBandwidthLimit();
	}
	public Boolean getEnableBandwidthLimit() {
		return organizationPolicyJson.getEnableBandwidthLimit();
	}
	public Boolean getEnableEditorApp() {
		return organizationPolicyJson.getEnableEditorApp();
	}
	public Boolean getEnableLibreOfficeInEditorApp() {
		return organizationPolicyJson.getEnableLibreOfficeInEditorApp();
	}
	public Boolean getEnableMicrosoftOfficeInEditorApp() {
		return organizationPolicyJson.getEnableMicrosoftOfficeInEditorApp();
	}
	public Boolean getEnableRmsSealing() {
		return organizationPolicyJson.getEnableRmsSealing();
	}
	public Boolean getEnableSREBroadcasting() {
		return organizationPolicyJson.getEnableSREBroadcasting();
	}
	public Boolean getGlobalDownloadControlled() {
		return organizationPolicyJson.getGlobalDownloadControlled();
	}
	/**
	 * May return null; isAllowedToShare and getShareState unbox it, and the resulting exception
	 * leads to false or NONE.
	 */
	public Boolean getIsAllowedToShareAnnotationsWithAllWorkspaceGroups() {
		return organizationPolicyJson.getIsAllowedToShareAnnotationsWithAllWorkspaceGroups();
	}
	public Boolean getIsAllowedToShareAnnotationsWithSelectedGroups() {
		return organizationPolicyJson.getIsAllowedToShareAnnotationsWithSelectedGroups();
	}
	/**
	 * Never null, because Boolean.TRUE.equals maps a null stored value to false before the global
	 * switch is applied.
	 */
	public Boolean getIsAllowedToShareAnnotationsWithUsersManually() {
		// Manual user sharing only counts while ValnoroSDKUtils.isSupportsDocumentUserLists is
		// set. With it off, getShareState never returns a users state through this flag.
		return Boolean.TRUE.equals(organizationPolicyJson.getIsAllowedToShareAnnotationsWithUsersManually()) && ValnoroSDKUtils.isSupportsDocumentUserLists;
	}
	/**
	 * May be null. getShareState tests this flag first, so a null here turns any otherwise
	 * shareable policy into NONE.
	 */
	public Boolean getIsAllowedToShareAnnotationsWithWorkspaceAdmins() {
		return organizationPolicyJson.getIsAllowedToShareAnnotationsWithWorkspaceAdmins();
	}
	public Boolean getIsAllowedToShareDocumentsWithAllWorkspaceGroups() {
		return organizationPolicyJson.getIsAllowedToShareDocumentsWithAllWorkspaceGroups();
	}
	public Boolean getIsAllowedToShareDocumentsWithSelectedGroups() {
		return organizationPolicyJson.getIsAllowedToShareDocumentsWithSelectedGroups();
	}
	/**
	 * Same rule as the annotation variant: a stored true counts only while
	 * isSupportsDocumentUserLists is set, and null becomes false.
	 */
	public Boolean getIsAllowedToShareDocumentsWithUsersManually() {
		return Boolean.TRUE.equals(organizationPolicyJson.getIsAllowedToShareDocumentsWithUsersManually()) && ValnoroSDKUtils.isSupportsDocumentUserLists;
	}
	public Boolean getIsAllowedToShareDocumentsWithWorkspaceAdmins() {
		return organizationPolicyJson.getIsAllowedToShareDocumentsWithWorkspaceAdmins();
	}
	public Integer getLicenseHoursValid() {
		return organizationPolicyJson.getLicenseHoursValid();
	}
	public Integer getUploadBandwidthLimit() {
		return organizationPolicyJson.getUploadBandwidthLimit();
	}
	/**
	 * Hashes the wrapped JSON, so policies that are equal under equals hash alike.
	 */
	@Override
	public int hashCode() {
		return organizationPolicyJson.hashCode();
	}
	/**
	 * Each setter writes straight into the wrapped JSON, storing null or any value as given. The
	 * change shows at once in the getters, getShareState, equals and hashCode.
	 */
	public void setAllowDownloadOriginal(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowDownloadOriginal(noPrintingWithCommentsOnly);
	}
	public void setAllowDownloadProtected(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowDownloadProtected(noPrintingWithCommentsOnly);
	}
	public void setAllowMobileAndroid(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowMobileAndroid(noPrintingWithCommentsOnly);
	}
	public void setAllowMobileBlackberry(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowMobileBlackberry(noPrintingWithCommentsOnly);
	}
	public void setAllowMobileIos(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowMobileIos(noPrintingWithCommentsOnly);
	}
	public void setAllowMobileWindowsMobile(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setAllowMobileWindowsMobile(noPrintingWithCommentsOnly);
	}
	public void setAllowOpenOriginalsInOtherApps(Boolean allowOpenOriginalsInOtherApps) {
		organizationPolicyJson.setAllowOpenOriginalsInOtherApps(allowOpenOriginalsInOtherApps);
	}
	public void setDefaultAddGroupsAsDefaultEntity(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setDefaultAddGroupsAsDefaultEntity(noPrintingWithCommentsOnly);
	}
	public void setDefaultChangeGroupsToAllDocs(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setDefaultChangeGroupsToAllDocs(noPrintingWithCommentsOnly);
	}
	public void setDeleteFromDisk(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setDeleteFromDisk(noPrintingWithCommentsOnly);
	}
	public void setDownloadBandwidthLimit(Integer downloadRate) {
		organizationPolicyJson.setDownloadBandwidthLimit(downloadRate);
	}
	public void setEnableBandwidthLimit(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableBandwidthLimit(noPrintingWithCommentsOnly);
	}
	public void setEnableEditorApp(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableEditorApp(noPrintingWithCommentsOnly);
	}
	public void setEnableLibreOfficeInEditorApp(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableLibreOfficeInEditorApp(noPrintingWithCommentsOnly);
	}
	public void setEnableMicrosoftOfficeInEditorApp(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableMicrosoftOfficeInEditorApp(noPrintingWithCommentsOnly);
	}
	public void setEnableRmsSealing(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableRmsSealing(noPrintingWithCommentsOnly);
	}
	public void setEnableSREBroadcasting(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setEnableSREBroadcasting(noPrintingWithCommentsOnly);
	}
	public void setGlobalDownloadControlled(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setGlobalDownloadControlled(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareAnnotationsWithSelectedGroups(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareAnnotationsWithSelectedGroups(noPrintingWithCommentsOnly);
	}
	/**
	 * Stores the raw value; the getter still ignores it while isSupportsDocumentUserLists is off.
	 */
	public void setIsAllowedToShareAnnotationsWithUsersManually(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareAnnotationsWithUsersManually(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareAnnotationsWithWorkspaceAdmins(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareDocumentsWithAllWorkspaceGroups(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareDocumentsWithAllWorkspaceGroups(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareDocumentsWithSelectedGroups(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareDocumentsWithSelectedGroups(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareDocumentsWithUsersManually(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareDocumentsWithUsersManually(noPrintingWithCommentsOnly);
	}
	public void setIsAllowedToShareDocumentsWithWorkspaceAdmins(Boolean noPrintingWithCommentsOnly) {
		organizationPolicyJson.setIsAllowedToShareDocumentsWithWorkspaceAdmins(noPrintingWithCommentsOnly);
	}
	public void setLicenseHoursValid(Integer licenseHours) {
		organizationPolicyJson.setLicenseHoursValid(licenseHours);
	}
	public void setUploadBandwidthLimit(Integer uploadRate) {
		organizationPolicyJson.setUploadBandwidthLimit(uploadRate);
	}

    public Boolean getEnableSharingWithoutEmailNotification() {
        return organizationPolicyJson.getEnableSharingWithoutEmailNotification();
    };

    public void setEnableSharingWithoutEmailNotification(Boolean flag) {
        organizationPolicyJson.setEnableSharingWithoutEmailNotification(flag);
    };

	/**
	 * Outcomes of getShareState, picked from the combination of the four annotation-sharing flags
	 * traced in that method; hasNoAutoComplete groups the three broad-option states.
	 */
	public enum ShareState {
		// private text share state, mark labels appropriately
		TEXT_ONLY_ADMIN,
		/**
		 * Returned when all groups is the only effective option and admins is off.
		 */
		TEXT_ONLY_ALL_PERMITTED,
		// If both all groups and selected groups are allowed to share,
		// the smaller option (selected groups) is chosen.
		// This option has equal states
		MULTI_CHOICE_ADMIN_OR_ALL_PERMITTED,
		SELECTED_GROUPS,
		SELECTED_USERS,
		/**
		 * Needs selected groups and effective manual users; with admins on and all groups off,
		 * that pair gives SELECTED_USERS instead.
		 */
		SELECTED_GROUPS_USERS,
		SEND_MESSAGE,
		NONE
	}
}
