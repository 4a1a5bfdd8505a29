/*
 * Request body for granting entities access to documents in a room, naming the room by GUID or
 * numeric id and listing document GUIDs. It also carries who to add (a single entity, a set of
 * entities, group lists and group membership), an optional expiry, a permissions template and
 * email options. Two boolean flags reach JSON through deprecated get-style accessors, while Java
 * callers read them through is-style ones. No field is validated, and only the two flags and the
 * description start non-null.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.List;
import java.util.Set;

public class AddDocumentEntityJson extends BaseJson {
    /**
     * The room may be given by this GUID or by roomId; the class checks neither.
     */
    private String roomGuid;
    /**
     * Being a Set, duplicate GUIDs collapse to one entry; it starts null, not empty.
     */
    private Set<String> documentGuids;
    private Integer roomId;
    /**
     * Watermarking defaults on and sending mail defaults off when the JSON omits them.
     */
    private boolean isWatermark = true;
    private boolean isSendMail = false;
    private Date expirationDate;
    private AddMembersToGroupJson groupMembers;
    private List<GroupAndMembersJson> roomGroups;
    private Set<PermittedEntityFromUserJson> roomEntities;
    private PermittedEntityFromUserJson permittedEntity;
    private String emailSubject;
    private String emailMessage;
    /**
     * Defaults to an empty string rather than null, unlike the other strings here.
     */
    private String description = "";
    private String role;
    private String identifier;
    private PermissionsTemplateRequestJson permissionsTemplate;

    public Set<PermittedEntityFromUserJson> getRoomEntities() {
        return roomEntities;
    }

    public void setRoomEntities(Set<PermittedEntityFromUserJson> roomEntities) {
        this.roomEntities = roomEntities;
    }

    public Date getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }

    public PermissionsTemplateRequestJson getPermissionsTemplate() {
        return permissionsTemplate;
    }

    public void setPermissionsTemplate(PermissionsTemplateRequestJson permissionsTemplate) {
        this.permissionsTemplate = permissionsTemplate;
    }

    public AddMembersToGroupJson getGroupMembers() {
        return groupMembers;
    }

    public void setGroupMembers(AddMembersToGroupJson groupMembers) {
        this.groupMembers = groupMembers;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }

    public String getEmailSubject() {
        return emailSubject;
    }

    public void setEmailSubject(String emailSubject) {
        this.emailSubject = emailSubject;
    }

    public List<GroupAndMembersJson> getRoomGroups() {
        return roomGroups;
    }

    public void setRoomGroups(List<GroupAndMembersJson> roomGroups) {
        this.roomGroups = roomGroups;
    }

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
    }

    public PermittedEntityFromUserJson getPermittedEntity() {
        return permittedEntity;
    }

    public void setPermittedEntity(PermittedEntityFromUserJson permittedEntity) {
        this.permittedEntity = permittedEntity;
    }

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    /**
     * Hidden from Jackson so the flag is written once, through getIsWatermark, under the name
     * isWatermark.
     */
    @JsonIgnore
    public boolean isIsWatermark() {
        return isWatermark;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsWatermark() {
        return isWatermark;
    }

    public void setIsWatermark(boolean isWatermark) {
        this.isWatermark = isWatermark;
    }

    /**
     * Same split as the watermark flag: ignored here and written through getIsSendMail as
     * isSendMail.
     */
    @JsonIgnore
    public boolean isIsSendMail() {
        return isSendMail;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public String getEmailMessage() {
        return emailMessage;
    }

    public void setEmailMessage(String emailMessage) {
        this.emailMessage = emailMessage;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getIdentifier() {
        return identifier;
    }

    public void setIdentifier(String identifier) {
        this.identifier = identifier;
    }
}
