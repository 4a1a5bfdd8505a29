/*
 * Holds the inputs for resolving a request against a folder named by a path and a roomGuid, as a
 * mutable bean. It carries the requesters, the chosen action, an optional message, a send-email
 * flag and the approval target as a group address or a direct-membership object. Getters and
 * setters only move values in and out, with no validation, and nothing checks that path and
 * roomGuid agree.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ResolveActionForTransientFolderPermissionRequestJson extends BaseJson {
    private String path;

    private String roomGuid;

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    private UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    /**
     * The only field with a set default, false; the others are null until their setters run.
     */
    private boolean sendEmail = false;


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
     * Shares the caller's Set instead of copying it, and accepts null.
     */
    public void setRequesters(Set<PermissionRequestUserAndTypeJson> addressRecipientsToAddAsRequesters) {
        this.requesters = addressRecipientsToAddAsRequesters;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public PermissionRequestAdminAction getAction() {
        return action;
    }

    public void setAction(PermissionRequestAdminAction action) {
        this.action = action;
    }

    public UserDirectMembershipResolveDataJson getDirectUserPermissionsToBeApprovedBy() {
        return directUserPermissionsToBeApprovedBy;
    }

    /**
     * Accepts null or any object, with no check against groupAddressToBeApprovedBy.
     */
    public void setDirectUserPermissionsToBeApprovedBy(UserDirectMembershipResolveDataJson directUserPermissionsToApproved) {
        this.directUserPermissionsToBeApprovedBy = directUserPermissionsToApproved;
    }


    public String getMessageToSend() {
        return messageToSend;
    }

    public void setMessageToSend(String messageToSend) {
        this.messageToSend = messageToSend;
    }
}
