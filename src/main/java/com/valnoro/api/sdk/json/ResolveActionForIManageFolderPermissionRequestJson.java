/*
 * Holds the inputs for resolving a request against a folder scoped by workspaceGuid as a mutable
 * bean. It carries the requesters, the chosen action, an optional message, a send-email flag and
 * the approval target as a group address or a direct-membership object. Unlike the other folder
 * variants it holds no folder, room or path identifier beyond the workspace guid. The accessors
 * only read and write fields, with no validation.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ResolveActionForIManageFolderPermissionRequestJson extends BaseJson {
    private String workspaceGuid;

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    private UserDirectMembershipResolveDataJson directUserPermissionsToBeApprovedBy;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    /**
     * Primitive and false by default; every other field stays null until its setter runs.
     */
    private boolean sendEmail = false;

    public String getWorkspaceGuid() {
        return workspaceGuid;
    }

    public void setWorkspaceGuid(String workspaceGuid) {
        this.workspaceGuid = workspaceGuid;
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
     * Stores the Set reference as passed, so the caller and this bean share one collection.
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
     * Keeps whichever object is passed, including null, with no check against
     * groupAddressToBeApprovedBy.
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
