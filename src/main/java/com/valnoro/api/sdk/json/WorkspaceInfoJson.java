/*
 * Carries the attributes of a workspace as one mutable bean with a getter and setter per field,
 * and no logic or cross-field rules. The fields hold identifiers, descriptive text, counts and
 * sizes, dates, flags, nested policy and repository objects, and capability and admin sets.
 * Setters keep the passed reference, so Dates, Sets and nested objects stay shared with whoever
 * supplied them. Primitive booleans default to false, protectorEnabled and starred start as false,
 * and every other object field starts null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ExternalRepositoryCloudStatus;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

/**
 * The Json object describing attributes of a VDR Workspace
 *
 */
public class WorkspaceInfoJson extends BaseJson {
    /**
     * Boxed, so null means not provided and differs from false; unboxing a null from this getter,
     * or from any other Boolean getter here, into a boolean throws NullPointerException.
     */
    private Boolean logAccessActionsToFiles;
    private ExternalSiteDataJson externalSiteDataJson;
    private ExternalRepositoryCloudStatus externalRepositoryCloudStatus;
    private PersonalRoomJson creator;
    private OrganizationWorkspacesPolicyJson workspacesPolicy;

    /**
     * A String kept apart from uuid and rootFolderUuid; the class never links or checks these
     * identifiers against each other.
     */
    private String id;
    /**
     * Primitive flags such as this read false until set and cannot express an unknown state,
     * unlike the Boolean fields.
     */
    private boolean personalWorkspaceFlag;
    private String description;
    private String name;
    private String hyperlink;
    private boolean explicitRoom;
    private String deletingUserAddress;
    /**
     * java.util.Date is mutable and kept by reference, so changing the passed Date later also
     * changes what the getter returns; the same holds for deleteDate, creationDate and
     * starredDate.
     */
    private Date lastFileModifiedDate;

    /**
     * Explicit null matches the default; null and an empty set stay distinct, since the getter
     * returns whatever was stored.
     */
    private Set<WorkspaceCapabilityType> roomCapabilities = null;
    /**
     * Starts as FALSE rather than null, so it reads false until set, though
     * setProtectorEnabled(null) is accepted and puts null back.
     */
    private Boolean protectorEnabled = Boolean.FALSE;
    private Date deleteDate;
    private RoomExternalRepositoryDataJson externalRepositoryData;
    /**
     * Counts are boxed so null can mark an absent value; the Integer counts cap at 2147483647,
     * while totalFilesSize is a Long and can hold larger values.
     */
    private Integer deletedItemsCount;
    private Long totalFilesSize;
    private RoomAccessLevel accessLevel;
    /**
     * A Float, separate from totalFilesSize; no relation between the two is enforced.
     */
    private Float size;
    private String product;
    private Date creationDate;
    private SharepointRoomJson sharepoint = null;
    private String workspaceType;
    /**
     * Kept apart from explicitRoom; each has its own accessor pair, and neither setter touches the
     * other.
     */
    private boolean explicit;
    private ApiDocumentOrderVDR defaultWorkspaceOrder = null;
    private Set<String> actualAdmins;
    private Integer totalFilesCount;
    private Integer totalFoldersCount;
    private ExternalRepositoryIdResultJson externalIdentifier;
    private String uuid;
    private OrganizationSyncPolicyJson syncPolicy;
    private OrganizationPolicyJson organizationPolicyJson;
    /**
     * Held next to forcePin with its own accessors; setting either one leaves the other as it was.
     */
    private boolean origianlForcePinState;
    private boolean forcePin;
    /**
     * Autoboxed from false, so like protectorEnabled it starts non-null but can later be set to
     * null.
     */
    private Boolean starred = false;
    /**
     * Set independently of starred; nothing here clears it when starred becomes false.
     */
    private Date starredDate;
    private String rootFolderUuid;
    private Boolean enabledWorkspaceNotifications;

    public Boolean getLogAccessActionsToFiles() {
        return logAccessActionsToFiles;
    }

    public void setLogAccessActionsToFiles(Boolean logAccessActionsToFiles) {
        this.logAccessActionsToFiles = logAccessActionsToFiles;
    }

    public ExternalSiteDataJson getExternalSiteDataJson() {
        return externalSiteDataJson;
    }

    public void setExternalSiteDataJson(ExternalSiteDataJson externalSiteDataJson) {
        this.externalSiteDataJson = externalSiteDataJson;
    }

    public ExternalRepositoryCloudStatus getExternalRepositoryCloudStatus() {
        return externalRepositoryCloudStatus;
    }

    public void setExternalRepositoryCloudStatus(ExternalRepositoryCloudStatus externalRepositoryCloudStatus) {
        this.externalRepositoryCloudStatus = externalRepositoryCloudStatus;
    }

    public PersonalRoomJson getCreator() {
        return creator;
    }

    public void setCreator(PersonalRoomJson creator) {
        this.creator = creator;
    }

    public OrganizationWorkspacesPolicyJson getWorkspacesPolicy() {
        return workspacesPolicy;
    }

    public void setWorkspacesPolicy(OrganizationWorkspacesPolicyJson workspacesPolicy) {
        this.workspacesPolicy = workspacesPolicy;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isPersonalWorkspaceFlag() {
        return personalWorkspaceFlag;
    }

    public void setPersonalWorkspaceFlag(boolean personalWorkspaceFlag) {
        this.personalWorkspaceFlag = personalWorkspaceFlag;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
    }

    public boolean isExplicitRoom() {
        return explicitRoom;
    }

    public void setExplicitRoom(boolean explicitRoom) {
        this.explicitRoom = explicitRoom;
    }

    public String getDeletingUserAddress() {
        return deletingUserAddress;
    }

    public void setDeletingUserAddress(String deletingUserAddress) {
        this.deletingUserAddress = deletingUserAddress;
    }

    public Date getLastFileModifiedDate() {
        return lastFileModifiedDate;
    }

    public void setLastFileModifiedDate(Date lastFileModifiedDate) {
        this.lastFileModifiedDate = lastFileModifiedDate;
    }

    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return roomCapabilities;
    }

    public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities) {
        this.roomCapabilities = roomCapabilities;
    }

    /**
     * Returns null only after setProtectorEnabled(null), since the field starts as FALSE.
     */
    public Boolean getProtectorEnabled() {
        return protectorEnabled;
    }

    public void setProtectorEnabled(Boolean protectorEnabled) {
        this.protectorEnabled = protectorEnabled;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this.deleteDate = deleteDate;
    }

    public Integer getTotalFoldersCount() {
        return totalFoldersCount;
    }

    public void setTotalFoldersCount(Integer totalFoldersCount) {
        this.totalFoldersCount = totalFoldersCount;
    }

    public RoomExternalRepositoryDataJson getExternalRepositoryData() {
        return externalRepositoryData;
    }

    public void setExternalRepositoryData(RoomExternalRepositoryDataJson externalRepositoryData) {
        this.externalRepositoryData = externalRepositoryData;
    }

    public Integer getDeletedItemsCount() {
        return deletedItemsCount;
    }

    public void setDeletedItemsCount(Integer deletedItemsCount) {
        this.deletedItemsCount = deletedItemsCount;
    }

    public Long getTotalFilesSize() {
        return totalFilesSize;
    }

    public void setTotalFilesSize(Long totalFilesSize) {
        this.totalFilesSize = totalFilesSize;
    }

    public RoomAccessLevel getAccessLevel() {
        return accessLevel;
    }

    public void setAccessLevel(RoomAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }

    public Float getSize() {
        return size;
    }

    public void setSize(Float size) {
        this.size = size;
    }

    public String getProduct() {
        return product;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public SharepointRoomJson getSharepoint() {
        return sharepoint;
    }

    public void setSharepoint(SharepointRoomJson sharepoint) {
        this.sharepoint = sharepoint;
    }

    public String getWorkspaceType() {
        return workspaceType;
    }

    public void setWorkspaceType(String workspaceType) {
        this.workspaceType = workspaceType;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public ApiDocumentOrderVDR getDefaultWorkspaceOrder() {
        return defaultWorkspaceOrder;
    }

    public void setDefaultWorkspaceOrder(ApiDocumentOrderVDR defaultWorkspaceOrder) {
        this.defaultWorkspaceOrder = defaultWorkspaceOrder;
    }

    /**
     * Returns the stored set itself, so adding to or removing from it changes this object's state.
     */
    public Set<String> getActualAdmins() {
        return actualAdmins;
    }

    public void setActualAdmins(Set<String> actualAdmins) {
        this.actualAdmins = actualAdmins;
    }

    public Integer getTotalFilesCount() {
        return totalFilesCount;
    }

    public void setTotalFilesCount(Integer totalFilesCount) {
        this.totalFilesCount = totalFilesCount;
    }

    public ExternalRepositoryIdResultJson getExternalIdentifier() {
        return externalIdentifier;
    }

    public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier) {
        this.externalIdentifier = externalIdentifier;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public OrganizationSyncPolicyJson getSyncPolicy() {
        return syncPolicy;
    }

    public void setSyncPolicy(OrganizationSyncPolicyJson syncPolicy) {
        this.syncPolicy = syncPolicy;
    }

    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return organizationPolicyJson;
    }

    public void setOrganizationPolicyJson(OrganizationPolicyJson organizationPolicyJson) {
        this.organizationPolicyJson = organizationPolicyJson;
    }

    public boolean isOrigianlForcePinState() {
        return origianlForcePinState;
    }

    public void setOrigianlForcePinState(boolean origianlForcePinState) {
        this.origianlForcePinState = origianlForcePinState;
    }

    public boolean isForcePin() {
        return forcePin;
    }

    public void setForcePin(boolean forcePin) {
        this.forcePin = forcePin;
    }

    public Boolean getStarred() {
        return starred;
    }

    public void setStarred(Boolean starred) {
        this.starred = starred;
    }

    public Date getStarredDate() {
        return starredDate;
    }

    public String getRootFolderUuid() {
        return rootFolderUuid;
    }

    public void setRootFolderUuid(String rootFolderUuid) {
        this.rootFolderUuid = rootFolderUuid;
    }

    public void setStarredDate(Date starredDate) {
        this.starredDate = starredDate;
    }

    public Boolean getEnabledWorkspaceNotifications() {
        return enabledWorkspaceNotifications;
    }

    public void setEnabledWorkspaceNotifications(Boolean enabledWorkspaceNotifications) {
        this.enabledWorkspaceNotifications = enabledWorkspaceNotifications;
    }
}
