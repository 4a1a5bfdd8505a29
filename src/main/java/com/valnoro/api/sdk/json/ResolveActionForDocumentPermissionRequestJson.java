/*
 * Holds the inputs for resolving one request against a document as a mutable bean: the target
 * document id, the chosen action, the requesters it covers and the ways an approval may be
 * granted, through a group address, a permission template, direct-user addition or a sent copy.
 * Every accessor only reads or writes its field. There is no validation and no check between
 * fields, so picking a consistent combination is up to the code that fills it. Object fields start
 * as null except the two defaults noted below.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.PermissionRequestAdminAction;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.Set;

public class ResolveActionForDocumentPermissionRequestJson extends BaseJson {

    private String groupAddressToBeApprovedBy;

    private Set<PermissionRequestUserAndTypeJson> requesters;

    /**
     * Wrapper Booleans here stay null until set, so a reader must tell unset apart from false
     * before unboxing, because unboxing null throws NullPointerException.
     */
    private Boolean approveByAddingAsDirectUsers;

    private Boolean approveBySendCopy;

    private String docUUID;

    private PermissionRequestAdminAction action;

    private String messageToSend;

    private Date expirationDate;

    /**
     * Starts as Boolean.FALSE rather than null, yet setSetNeverExpires accepts null and can still
     * set it to null.
     */
    private Boolean setNeverExpires = Boolean.FALSE;

    /**
     * Primitive, so it reads false when never set and can never be null.
     */
    private boolean sendEmail = false;

    private PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy;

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


    public Set<PermissionRequestUserAndTypeJson> getRequesters() {
        return requesters;
    }

    /**
     * Stores the caller's Set itself, not a copy, so later changes to that Set show in
     * getRequesters; a null argument leaves the field null.
     */
    public void setRequesters(Set<PermissionRequestUserAndTypeJson> addressRecipientsToAddAsRequesters) {
        this.requesters = addressRecipientsToAddAsRequesters;
    }

    public String getGroupAddressToBeApprovedBy() {
        return groupAddressToBeApprovedBy;
    }

    public void setGroupAddressToBeApprovedBy(String groupAddressRecipientToBeApprovedBy) {
        this.groupAddressToBeApprovedBy = groupAddressRecipientToBeApprovedBy;
    }

    public boolean isSendEmail() {
        return sendEmail;
    }

    public void setSendEmail(boolean sendEmail) {
        this.sendEmail = sendEmail;
    }

    public Boolean getApproveByAddingAsDirectUsers() {
        return approveByAddingAsDirectUsers;
    }

    public void setApproveByAddingAsDirectUsers(Boolean addToDirectUsersForApprove) {
        this.approveByAddingAsDirectUsers = addToDirectUsersForApprove;
    }

    public PermissionsTemplateRequestJson getPermissionTemplateToBeApprovedBy() {
        return permissionTemplateToBeApprovedBy;
    }

    public void setPermissionTemplateToBeApprovedBy(PermissionsTemplateRequestJson permissionTemplateToBeApprovedBy) {
        this.permissionTemplateToBeApprovedBy = permissionTemplateToBeApprovedBy;
    }

    public String getDocUUID() {
        return docUUID;
    }

    public void setDocUUID(String docUUID) {
        this.docUUID = docUUID;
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

    public void setExpirationDate(Date expirationDate) {
        this.expirationDate = expirationDate;
    }
}
