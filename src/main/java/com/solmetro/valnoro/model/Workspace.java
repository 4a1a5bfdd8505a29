/*
 * Serializable bean holding a workspace's properties, filled and read through plain setters and
 * getters. The external identifier is the one value that is derived: setExternalIdentifier parses
 * it from JSON text. The boolean fields default to false until set.
 */
package com.solmetro.valnoro.model;

import com.solmetro.valnoro.WDLog;

import java.io.Serializable;
import java.util.Date;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class Workspace implements Serializable {

    private static final long serialVersionUID = -1052971898067350700L;

    private String id;
    private String name;
    private String description;
    private WorkspaceAccessLevel accessLevel;
    private Date creationDate;
    private boolean explicit;
    private boolean explicitRoom;
    /**
     * A raw Set, so no element type is enforced on what is stored or returned.
     */
    private Set roomCapabilities;
    private boolean personalWorkspaceFlag;
    private OrganizationPolicy organizationPolicy;
    private OrganizationSyncPolicy organizationSyncPolicyJson;
    private String externalRepositoryCloudStatus;
    private WorkspaceCreator creator;

    private ExternalIdentifier externalIdentifier;

    public String getId() {
        return id;
    }
    public String getName() {
        return name;
    }
    public String getDescription() {
        return description;
    }
    public WorkspaceAccessLevel getAccessLevel() {
        return accessLevel;
    }
    public Date getCreationDate() {
        return creationDate;
    }
    public boolean isExplicit() {
        return explicit;
    }
    public boolean isExplicitRoom() {
        return explicitRoom;
    }
    public Set getRoomCapabilities() { return roomCapabilities; }
    public void setRoomCapabilities(Set roomCapabilities) {
        this.roomCapabilities = roomCapabilities;
    }

    public void setId(String id) {
        this.id = id;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setDescription(String description) {
        this.description = description;
    }
    public void setAccessLevel(WorkspaceAccessLevel accessLevel) {
        this.accessLevel = accessLevel;
    }
    public void setCreationDate(Date creationDate) {
        this.creationDate = creationDate;
    }
    public void setExplicit(boolean explicit) {
        this.explicit = explicit;
    }
    public void setExplicitRoom(boolean explicitRoom) {
        this.explicitRoom = explicitRoom;
    }

    public ExternalIdentifier getExternalIdentifier() {
        return externalIdentifier;
    }
    /**
     * The argument is parsed as a JSON object with optional externalRepository and externalId
     * keys, and a missing key becomes "". For example, {"externalId":"42"} gives repository "" and
     * id "42". A null argument leaves the current identifier unchanged. Text that is not valid
     * JSON is logged, and because the new identifier is created only after parsing succeeds, the
     * previous one is kept.
     */
    public void setExternalIdentifier(String email) {
        if (email == null) {
            return;
        }
        JSONObject emailJson;
        try {
            emailJson = new JSONObject(email);
            externalIdentifier = new ExternalIdentifier();
            String externalRepository = "";
            String externalId = "";
            if (emailJson.has("externalRepository")) {
                externalRepository = emailJson.getString("externalRepository");
            }
            if (emailJson.has("externalId")) {
                externalId = emailJson.getString("externalId");
            }
            externalIdentifier.setExternalRepository(externalRepository);
            externalIdentifier.setExternalId(externalId);
        } catch (JSONException e) {
            WDLog.getLog().printStackTrace(e);
        }
    }

    public boolean getPersonalWorkspaceFlag() {
        return personalWorkspaceFlag;
    }
    public void setPersonalWorkspaceFlag(boolean personalWorkspaceFlag) {
        this.personalWorkspaceFlag = personalWorkspaceFlag;
    }

    public OrganizationPolicy getOrganizationPolicy() {
        return organizationPolicy;
    }
    public void setOrganizationPolicy(OrganizationPolicy organizationPolicyJson) {
        this.organizationPolicy = organizationPolicyJson;
    }

    public OrganizationSyncPolicy getOrganizationSyncPolicy() {
        return organizationSyncPolicyJson;
    }
    public void setOrganizationSyncPolicy(OrganizationSyncPolicy organizationSyncPolicyJson) {
        this.organizationSyncPolicyJson = organizationSyncPolicyJson;
    }

    public String getExternalRepositoryCloudStatus() {
        return externalRepositoryCloudStatus;
    }
    public void setExternalRepositoryCloudStatus(String externalRepositoryCloudStatus) {
        this.externalRepositoryCloudStatus = externalRepositoryCloudStatus;
    }

    public WorkspaceCreator getCreator() {
        return creator;
    }
    public void setCreator(WorkspaceCreator creator) {
        this.creator = creator;
    }
}
