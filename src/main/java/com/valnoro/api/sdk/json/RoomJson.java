/*
 * Holds the description of one room as plain data on a BaseJson subclass, with no logic beyond
 * getter and setter pairs. Nested objects such as the creator, the policy objects and the external
 * identifier are stored and returned by reference. The fields do not depend on one another and can
 * be set in any order. Primitive flags start false, shared starts true, and every other field
 * starts null until its setter is called.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class RoomJson  extends BaseJson{
	private String id;
	private Date creationDate;
	private RoomAccessLevel accessLevel;
	/**
	 * Primitive, so an unset value reads as false. It is stored apart from explicitRoom, and
	 * setting one leaves the other unchanged.
	 */
	private boolean explicit;
	private boolean personalRestrictedWorkspaceFlag;
	private boolean personalWorkspaceFlag;
	private SharepointRoomJson sharepoint;
	private PersonalRoomJson creator;
	private String product;
	private String description;
	/**
	 * Starting null means no order is chosen, so callers of getDefaultWorkspaceOrder() must handle
	 * null.
	 */
	private ApiDocumentOrderVDR defaultWorkspaceOrder = null;
	private String name;
	/**
	 * Boxed and initialised to true, so a new instance reports shared unless setShared is called.
	 * setShared(null) stores null, and unboxing getShared() into a boolean would then throw
	 * NullPointerException.
	 */
	private Boolean shared = true;
	/**
	 * Boxed with no initialiser, so it starts null, which is distinct from an explicit false.
	 */
	private Boolean logAccessActionsToFiles;
	/**
	 * Starts null rather than as an empty set, so iterating getRoomCapabilities() needs a null
	 * check.
	 */
	private Set<WorkspaceCapabilityType> roomCapabilities = null;
	private OrganizationWorkspacesPolicyJson workspacePolicyJson;
	private String hyperlink;
	/** (Optional) indicates if this is an existing workspace (or one to be created) of explicit type */
	private boolean explicitRoom;
	/** (Optional) indicates the workspace has an external repository integrated */
	private ExternalRepositoryIdResultJson externalIdentifier;
	/**
	 * A second string identifier besides id. Nothing in this class keeps the two consistent.
	 */
	private String uuid;
	private Date deleteDate;
	private OrganizationSyncPolicyJson syncPolicy;
	private OrganizationPolicyJson organizationPolicyJson;


	public OrganizationWorkspacesPolicyJson getWorkspacePolicyJson() {
		return workspacePolicyJson;
	}

	public void setWorkspacePolicyJson(OrganizationWorkspacesPolicyJson workspacePolicyJson) {
		this.workspacePolicyJson = workspacePolicyJson;
	}

	public Boolean getShared() {
		return shared;
	}

	public void setShared(Boolean shared) {
		this.shared = shared;
	}

	/**
	 * Returns the set held in the field rather than a copy, so changes made through it alter this
	 * object.
	 */
	public Set<WorkspaceCapabilityType> getRoomCapabilities() {
		return roomCapabilities;
	}

	public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities) {
		this.roomCapabilities = roomCapabilities;
	}

	public Date getDeleteDate() {
		return deleteDate;
	}

	public void setDeleteDate(Date deleteDate) {
		this.deleteDate = deleteDate;
	}

	public Boolean getLogAccessActionsToFiles() {
		return logAccessActionsToFiles;
	}

	public void setLogAccessActionsToFiles(Boolean logAccessActionsToFiles) {
		this.logAccessActionsToFiles = logAccessActionsToFiles;
	}

	public RoomAccessLevel getAccessLevel() {
		return accessLevel;
	}

	public void setAccessLevel(RoomAccessLevel accessLevel) {
		this.accessLevel = accessLevel;
	}

	public PersonalRoomJson getCreator() {
		return creator;
	}

	public void setCreator(PersonalRoomJson creator) {
		this.creator = creator;
	}

	public String getProduct() {
		return product;
	}

	public void setProduct(String product) {
		this.product = product;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	/**
	 * Reads the explicit field only. isExplicitRoom() reads the separate explicitRoom field, and
	 * the two can disagree.
	 */
	public boolean isExplicit() {
		return explicit;
	}

	public void setExplicit(boolean explicit) {
		this.explicit = explicit;
	}

	public boolean isPersonalRestrictedWorkspaceFlag() {
		return personalRestrictedWorkspaceFlag;
	}

	public void setPersonalRestrictedWorkspaceFlag(boolean personalRestrictedWorkspaceFlag) {
		this.personalRestrictedWorkspaceFlag = personalRestrictedWorkspaceFlag;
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

	public ApiDocumentOrderVDR getDefaultWorkspaceOrder() {
		return defaultWorkspaceOrder;
	}

	public void setDefaultWorkspaceOrder(ApiDocumentOrderVDR defaultWorkspaceOrder) {
		this.defaultWorkspaceOrder = defaultWorkspaceOrder;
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
}
