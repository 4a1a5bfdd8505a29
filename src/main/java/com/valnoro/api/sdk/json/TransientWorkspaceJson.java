/*
 * Describes one workspace, called a room in several field names: its identifiers, name,
 * description, hyperlink, creation and delete dates, access level, capabilities, default document
 * order, and nested policy, sync policy and external data objects. Plain getters and setters read
 * and write each field directly, with no checks and no field derived from another. Defaults differ
 * by type: shared starts true, explicit and explicitRoom start false as primitives, and every
 * other field starts null until set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.ApiDocumentOrderVDR;
import com.valnoro.api.sdk.enums.RoomAccessLevel;
import com.valnoro.api.sdk.enums.WorkspaceCapabilityType;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class TransientWorkspaceJson extends BaseJson {

    /**
     * Kept as a String beside uuid; the two are separate fields, and setting one does not change
     * the other.
     */
    private String id;
    private Date creationDate;
    private Date deleteDate;
    private String uuid;
    /**
     * Primitive boolean, so it can't be null and reads false when never set; it is held apart from
     * explicitRoom, which has its own accessors.
     */
    private boolean explicit;
    /**
     * Stored as given; the setter does not copy the nested object, so changes made to it
     * afterwards show through this workspace.
     */
    private OrganizationPolicyJson organizationPolicyJson;
    private OrganizationSyncPolicyJson syncPolicy;
    /**
     * Explicitly null, so a workspace with no order set reports none rather than a fallback value.
     */
    private ApiDocumentOrderVDR defaultWorkspaceOrder = null;
    /**
     * Null, not an empty set, until set, so readers must tell unset apart from empty.
     */
    private Set<WorkspaceCapabilityType> roomCapabilities = null;
    private String name;
    /**
     * Boxed Boolean that starts true, so getShared returns true unless a caller sets false or
     * null.
     */
    private Boolean shared = true;
    /**
     * Boxed Boolean with no default, so it reads null until set.
     */
    private Boolean logAccessActionsToFiles;
    private String hyperlink;
    private RoomAccessLevel accessLevel;
    private String description;
    private boolean explicitRoom;
    private OrganizationWorkspacesPolicyJson workspacePolicyJson;
    private TransientWorkspaceExternalDataJson transientWorkspaceExternalDataJson;

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public String getHyperlink() {
        return hyperlink;
    }

    public void setHyperlink(String hyperlink) {
        this.hyperlink = hyperlink;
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

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Uses the is prefix because the field is a primitive boolean; it returns false unless
     * setExplicitRoom(true) was called.
     */
    public boolean isExplicitRoom() {
        return explicitRoom;
    }

    public void setExplicitRoom(boolean explicitRoom) {
        this.explicitRoom = explicitRoom;
    }

    public OrganizationWorkspacesPolicyJson getWorkspacePolicyJson() {
        return workspacePolicyJson;
    }

    public void setWorkspacePolicyJson(OrganizationWorkspacesPolicyJson workspacePolicyJson) {
        this.workspacePolicyJson = workspacePolicyJson;
    }

    public Date getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public boolean isExplicit() {
        return explicit;
    }

    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }

    public OrganizationPolicyJson getOrganizationPolicyJson() {
        return organizationPolicyJson;
    }

    public void setOrganizationPolicyJson(OrganizationPolicyJson organizationPolicyJson) {
        this.organizationPolicyJson = organizationPolicyJson;
    }

    public ApiDocumentOrderVDR getDefaultWorkspaceOrder() {
        return defaultWorkspaceOrder;
    }

    public void setDefaultWorkspaceOrder(ApiDocumentOrderVDR defaultWorkspaceOrder) {
        this.defaultWorkspaceOrder = defaultWorkspaceOrder;
    }

    public TransientWorkspaceExternalDataJson getTransientWorkspaceExternalDataJson() {
        return transientWorkspaceExternalDataJson;
    }

    public void setTransientWorkspaceExternalDataJson(TransientWorkspaceExternalDataJson transientWorkspaceExternalDataJson) {
        this.transientWorkspaceExternalDataJson = transientWorkspaceExternalDataJson;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Set<WorkspaceCapabilityType> getRoomCapabilities() {
        return roomCapabilities;
    }

    public void setRoomCapabilities(Set<WorkspaceCapabilityType> roomCapabilities) {
        this.roomCapabilities = roomCapabilities;
    }

    public OrganizationSyncPolicyJson getSyncPolicy() {
        return syncPolicy;
    }

    public void setSyncPolicy(OrganizationSyncPolicyJson syncPolicy) {
        this.syncPolicy = syncPolicy;
    }

    public Date getDeleteDate() {
        return deleteDate;
    }

    public void setDeleteDate(Date deleteDate) {
        this.deleteDate = deleteDate;
    }

}
