/*
 * Holds the inputs for resolving a request against a folder as a plain mutable bean. It carries
 * the folder and room, each given both as a string guid and as an Integer id, along with the
 * requesters, the chosen action, an optional message, and the approval target as either a group
 * address or a direct-membership object. The accessors do no validation and no checks between
 * fields. Nothing ties each guid to its id, so keeping the pairs consistent falls to the caller.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ResolveActionForFolderPermissionRequestJson extends BaseJson {
    private String folderGuid;

    private String roomGuid;

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    private UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    /**
     * Primitive with default false, so leaving it unset and setting it to false look the same;
     * every other field is null until set.
     */
    private boolean sendEmail = false;

    /**
     * Integer rather than int, so it can be null when not supplied, unlike the primitive
     * sendEmail.
     */
    private Integer folderId;

    private Integer roomId;

    public String getRoomGuid() {
        return roomGuid;
    }

    public void setRoomGuid(String roomGuid) {
        this.roomGuid = roomGuid;
    }

    public String getGroupAddressToBeApprovedBy() {
        return groupAddressToBeApprovedBy;
    }

    public void setGroupAddressToBeApprovedBy(String addressRecipientToBeApprovedBy) {
        this.groupAddressToBeApprovedBy = addressRecipientToBeApprovedBy;
    }

    public Set<PermissionRequestUserAndTypeJson> getRequesters() {
        return requesters;
    }

    /**
     * Keeps the given Set reference without copying it.
     */
    public void setRequesters(Set<PermissionRequestUserAndTypeJson> addressRecipientsToAddAsRequesters) {
        this.requesters = addressRecipientsToAddAsRequesters;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public String getFolderGuid() {
        return folderGuid;
    }

    public void setFolderGuid(String folderGuid) {
        this.folderGuid = folderGuid;
    }

    public PermissionRequestAdminAction getAction() {
        return action;
    }

    public void setAction(PermissionRequestAdminAction action) {
        this.action = action;
    }

    public String getMessageToSend() {
        return messageToSend;
    }

    public void setMessageToSend(String messageToSend) {
        this.messageToSend = messageToSend;
    }

    public UserDirectMembershipResolveDataJson getDirectUserPermissionsToBeApprovedBy() {
        return directUserPermissionsToBeApprovedBy;
    }

    public void setDirectUserPermissionsToBeApprovedBy(UserDirectMembershipResolveDataJson directUserPermissionsToApproved) {
        this.directUserPermissionsToBeApprovedBy = directUserPermissionsToApproved;
    }

    public Integer getFolderId() {
        return folderId;
    }

    public void setFolderId(Integer folderId) {
        this.folderId = folderId;
    }

    public Integer getRoomId() {
        return roomId;
    }

    public void setRoomId(Integer roomId) {
        this.roomId = roomId;
    }
}
