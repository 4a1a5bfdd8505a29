/*
 * Holds the inputs for resolving a request against one item as a mutable bean. Its approval fields
 * match the document variant in this package, but it names the target by itemId together with a
 * workspaceUuid instead of a single document id. Every accessor only reads or writes its field.
 * There is no validation and no check between the approval options, so several can be set at once
 * and the consumer decides what that means. Fields start null, except setNeverExpires at
 * Boolean.FALSE and sendEmail at false.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class ResolveActionForIManageDocumentPermissionRequestJson extends BaseJson {

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    private Boolean approveByAddingAsDirectUsers;

    private Boolean approveBySendCopy;

    private String itemId;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    private Date expirationDate;

    /**
     * Defaults to Boolean.FALSE, but as a wrapper it can still be set to null, so callers unboxing
     * it should check for null first.
     */
    private Boolean setNeverExpires = Boolean.FALSE;

    private boolean sendEmail = false;

    private PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy;

    /**
     * Null until setWorkspaceUuid runs, and nothing here checks it against itemId.
     */
    private String workspaceUuid;

    public Set<PermissionRequestUserAndTypeJson> getRequesters() {
        return requesters;
    }

    public void setRequesters(Set<PermissionRequestUserAndTypeJson> addressRecipientsToAddAsRequesters) {
        this.requesters = addressRecipientsToAddAsRequesters;
    }

    public Boolean getApproveByAddingAsDirectUsers() {
        return approveByAddingAsDirectUsers;
    }

    public void setApproveByAddingAsDirectUsers(Boolean approveByAddingAsDirectUsers) {
        this.approveByAddingAsDirectUsers = approveByAddingAsDirectUsers;
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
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

    public String getItemId() {
        return itemId;
    }

    /**
     * The argument is stored in itemId as given, with no format check; null and empty strings are
     * kept too.
     */
    public void setItemId(String documentUUID) {
        this.itemId = documentUUID;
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
     * Stores the caller's Date object itself, so mutating that Date afterwards changes the value
     * this bean holds.
     */
    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
