/*
 * Holds the inputs for resolving a request against a document named by a workspaceUuid and a path
 * rather than by an id, as a plain mutable bean. Its approval fields match the other document
 * variants: group address, permission template, direct-user addition, sent copy, expiry date and a
 * never-expires flag. Accessors only read and write. There is no validation and no check that the
 * path belongs to the workspace or that the approval options agree. Object fields are null until
 * set.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class ResolveActionForTransientDocumentPermissionRequestJson extends BaseJson {

    private String workspaceUuid;

    /**
     * Stored exactly as given; nothing here normalises separators or checks that it is non-empty.
     */
    private String path;

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    private Boolean approveByAddingAsDirectUsers;

    private Boolean approveBySendCopy;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    private Date expirationDate;

    /**
     * Starts as Boolean.FALSE; nothing here links it to expirationDate, so both may be set at
     * once.
     */
    private Boolean setNeverExpires = Boolean.FALSE;

    private boolean sendEmail = false;

    private PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy;

    public Set<PermissionRequestUserAndTypeJson> getRequesters() {
        return requesters;
    }

    /**
     * Keeps the caller's Set rather than a copy.
     */
    public void setRequesters(Set<PermissionRequestUserAndTypeJson> addressRecipientsToAddAsRequesters) {
        this.requesters = addressRecipientsToAddAsRequesters;
    }

    public Boolean getApproveByAddingAsDirectUsers() {
        return approveByAddingAsDirectUsers;
    }

    public void setApproveByAddingAsDirectUsers(Boolean addToDirectUsersForApprove) {
        this.approveByAddingAsDirectUsers = addToDirectUsersForApprove;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    /**
     * The parameter name differs from the field, but the value lands in workspaceUuid unchanged.
     */
    public void setWorkspaceUuid(String workspaceId) {
        this.workspaceUuid = workspaceId;
    }

    public Boolean getApproveBySendCopy() {
        return approveBySendCopy;
    }

    public void setApproveBySendCopy(Boolean approveBySendCopy) {
        this.approveBySendCopy = approveBySendCopy;
    }

    public Boolean getSetNeverExpires() {
        return setNeverExpires;
    }

    public void setSetNeverExpires(Boolean setNeverExpires) {
        this.setNeverExpires = setNeverExpires;
    }


    public String getGroupAddressToBeApprovedBy() {
        return groupAddressToBeApprovedBy;
    }

    public void setGroupAddressToBeApprovedBy(String groupAddressRecipientToBeApprovedBy) {
        this.groupAddressToBeApprovedBy = groupAddressRecipientToBeApprovedBy;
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

    public PermissionsTemplateRequestJson getPermissionTemplateToBeApprovedBy() {
        return permissionTemplateToBeApprovedBy;
    }

    public void setPermissionTemplateToBeApprovedBy(PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy) {
        this.permissionTemplateToBeApprovedBy = permissionTemplateToBeApprovedBy;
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

    public Date getExpirationDate() {
        return expirationDate;
    }

    /**
     * Stores the Date reference itself, so later changes to that Date object are seen here.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
