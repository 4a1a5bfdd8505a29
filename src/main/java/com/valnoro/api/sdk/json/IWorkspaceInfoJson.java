/*
 * Declares the accessor contract for workspace details such as identity, size and counts, deletion
 * data, access, admins, creator, ordering, policies, capabilities and external repository links.
 * Every member is an abstract getter or setter, so an implementing class decides storage and
 * defaults. The interface itself holds no state and imposes no call order.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.ExternalRepositoryCloudStatus;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;

import java.util.Date;
import java.util.Set;

public interface IWorkspaceInfoJson {
	/**
	 * Two separate boolean pairs, isExplicitRoom and isExplicit, sit side by side, and the
	 * interface does not tie one value to the other.
	 */
	public boolean isExplicitRoom();
	public void setExplicitRoom(boolean isExplicitRoom);
	public boolean isExplicit();
	public void setExplicit(boolean isExplicit);
 	public String getId();
	public void setId(String id);
	public String getName();
	public void setName(String name);
	/**
	 * Size is a primitive float and so can never be null, unlike the boxed Long returned by
	 * getTotalFilesSize further down.
	 */
	public float getSize();
	public void setSize(float size);
	public Date getCreationDate();
	public void setCreationDate(Date creationDate);
	public String getHyperlink();
	public void setHyperlink(String hyperlink);
    /**
     * A boxed Boolean, so implementations can hand back null as well as true and false. A caller
     * unboxing it directly gets a NullPointerException on null.
     */
    public Boolean getLogAccessActionsToFiles();
	public void setLogAccessActionsToFiles(Boolean logAccessActionsToFiles);
	public String getUuid();
	public void setUuid(String uuid);
	
	public Date getDeleteDate();
	public void setDeleteDate(Date deleteDate);
	public String getDeletingUserAddress();
	public void setDeletingUserAddress(String deletingUserAddress);
	
	public RoomAccessLevel getAccessLevel();
	public void setAccessLevel(RoomAccessLevel accessLevel);
	
	public Set<String> getActualAdmins();
	public void setActualAdmins(Set<String> actualAdmins);
	
	public PersonalRoomJson getCreator();
	public void setCreator(PersonalRoomJson creator);

	public ApiDocumentOrderVDR getDefaultWorkspaceOrder();
	public void setDefaultWorkspaceOrder(ApiDocumentOrderVDR defaultWorkspaceOrder);

	public boolean isPersonalWorkspaceFlag();
	public void setPersonalWorkspaceFlag(boolean personalWorkspaceFlag);
	
	public String getProduct();
	public void setProduct(String product);
	
	public OrganizationPolicyJson getOrganizationPolicyJson();
	public void setOrganizationPolicyJson(OrganizationPolicyJson organizationPolicy);

	public OrganizationSyncPolicyJson getSyncPolicy();
	public void setSyncPolicy(OrganizationSyncPolicyJson syncPolicy);

	/**
	 * Without the public keyword this pair is still public, since interface methods are implicitly
	 * public and abstract.
	 */
	Integer getDeletedItemsCount();
	void setDeletedItemsCount(Integer deletedItemsCount);
	
	public String getDescription();
	public void setDescription(String description);
	
	/**
	 * The counts are boxed Integer values, so null is a possible answer and must be checked before
	 * doing arithmetic.
	 */
	public Integer getTotalFilesCount();
	public void setTotalFilesCount(Integer totalFilesCount);
	
	public Integer getTotalFoldersCount();
	public void setTotalFoldersCount(Integer totalFoldersCount);
	
	public Long getTotalFilesSize();
	public void setTotalFilesSize(Long totalFilesSize);
	
	public Date getLastFileModifiedDate();
	public void setLastFileModifiedDate(Date date);

	public Set<WorkspaceCapabilityType> getRoomCapabilities();
	public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities);

	public ExternalRepositoryCloudStatus getExternalRepositoryCloudStatus();
	public void setExternalRepositoryCloudStatus(ExternalRepositoryCloudStatus cloudStatus);

    RoomExternalRepositoryDataJson getExternalRepositoryData();
	public void setExternalRepositoryData(RoomExternalRepositoryDataJson externalRepositoryData);

	public SharepointRoomJson getSharepoint();
	public void setSharepoint(SharepointRoomJson sharepoint);

    ExternalRepositoryIdResultJson getExternalIdentifier();
	public void setExternalIdentifier(ExternalRepositoryIdResultJson externalIdentifier);
}
