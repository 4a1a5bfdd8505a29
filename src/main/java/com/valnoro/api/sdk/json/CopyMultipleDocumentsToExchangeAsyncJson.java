/*
 * Request body for copying a set of documents to recipients in one asynchronous call, gathering
 * document identifiers, user, list and directory-group recipient sets, viewing and permission
 * options, and mail text. Every member is a plain field with a getter and setter, and nothing
 * checks how the options combine. Recipient sets start empty and whoCanView starts as
 * RECEIPIENTS_ONLY. The Boolean flags other than isSendEmail start false, while the document set,
 * permission, device type and mail fields start null.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.connectors.common.BaseJson;

import java.util.HashSet;
import java.util.Set;

public class CopyMultipleDocumentsToExchangeAsyncJson extends BaseJson {
    /**
     * Starts as an empty mutable set, so callers can add to the getter's result without a null
     * check; the setter replaces it with whatever set is passed, null included.
     */
    private Set<String> userRecipients = new HashSet<>();
    private DeviceType deviceType = null;
    private Set<String> listRecipients = new HashSet<>();
    private WhoCanView whoCanView = WhoCanView.RECEIPIENTS_ONLY;
    private Boolean isCollaboration = Boolean.FALSE;
    /**
     * Unlike the other Boolean flags this one has no default, so an unset value stays null and a
     * reader must tell null apart from false.
     */
    private Boolean isSendEmail;
    private Set<String> activeDirectoryGroupsRecipients = new HashSet<>();
    private PermissionFromUserJson permission;
    private Boolean isCopyAnnotations = Boolean.FALSE;
    private String mailSubject;
    private String mailMessage;
    private Boolean isOpenToAnyone = Boolean.FALSE;
    /**
     * Declared Boolean but initialised with a primitive false, which autoboxes to Boolean.FALSE.
     */
    private Boolean readConfirmation = false;
    /**
     * Starts null, not empty like the recipient sets, so code iterating the getter's result must
     * handle null.
     */
    private Set<DocumentIdentifierJson> listDocumentIdentifiersJson;

    public Set<String> getUserRecipients() {
        return userRecipients;
    }

    /**
     * Stores the passed set itself rather than a copy, so later edits by the caller show through
     * in this object.
     */
    public void setUserRecipients(Set<String> userRecipients) {
        this.userRecipients = userRecipients;
    }

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Set<String> getListRecipients() {
        return listRecipients;
    }

    public void setListRecipients(Set<String> listRecipients) {
        this.listRecipients = listRecipients;
    }

    public WhoCanView getWhoCanView() {
        return whoCanView;
    }

    public void setWhoCanView(WhoCanView whoCanView) {
        this.whoCanView = whoCanView;
    }

    public Boolean getIsCollaboration() {
        return isCollaboration;
    }

    public void setIsCollaboration(Boolean isCollaboration) {
        this.isCollaboration = isCollaboration;
    }

    public Boolean getIsSendEmail() {
        return isSendEmail;
    }

    public void setIsSendEmail(Boolean isSendEmail) {
        this.isSendEmail = isSendEmail;
    }

    public Set<String> getActiveDirectoryGroupsRecipients() {
        return activeDirectoryGroupsRecipients;
    }

    public void setActiveDirectoryGroupsRecipients(Set<String> activeDirectoryGroupsRecipients) {
        this.activeDirectoryGroupsRecipients = activeDirectoryGroupsRecipients;
    }

    public PermissionFromUserJson getPermission() {
        return permission;
    }

    public void setPermission(PermissionFromUserJson permission) {
        this.permission = permission;
    }

    public Boolean getIsCopyAnnotations() {
        return isCopyAnnotations;
    }

    public void setIsCopyAnnotations(Boolean isCopyAnnotations) {
        this.isCopyAnnotations = isCopyAnnotations;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }

    public Boolean getIsOpenToAnyone() {
        return isOpenToAnyone;
    }

    public void setIsOpenToAnyone(Boolean isOpenToAnyone) {
        this.isOpenToAnyone = isOpenToAnyone;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

    public Set<DocumentIdentifierJson> getListDocumentIdentifiersJson() {
        return listDocumentIdentifiersJson;
    }

    public void setListDocumentIdentifiersJson(Set<DocumentIdentifierJson> listDocumentIdentifiersJson) {
        this.listDocumentIdentifiersJson = listDocumentIdentifiersJson;
    }

    public Boolean getReadConfirmation() {
        return readConfirmation;
    }

    public void setReadConfirmation(Boolean readConfirmation) {
        this.readConfirmation = readConfirmation;
    }
}
