/*
 * Collects a set of document guids, three recipient sets, a mail subject and message, a WhoCanView
 * choice, a permission object, a device type and several flags. Two of the flags are primitive
 * booleans whose pair of accessors is annotated so that Jackson binds exactly one getter to each
 * JSON property.
 */
package com.valnoro.api.sdk.json;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.valnoro.api.sdk.enums.DeviceType;
import com.valnoro.api.sdk.enums.WhoCanView;
import com.valnoro.connectors.common.BaseJson;

import java.util.Date;
import java.util.HashSet;
import java.util.Set;

public class SubmitDocumentSdsJson extends BaseJson {

    private Set<String> userRecipients = new HashSet<String>();
    private Set<String> listRecipients = new HashSet<String>();
    private DeviceType deviceType = null;
    private String mailMessage;
    /**
     * Defaults to the RECEIPIENTS_ONLY constant, so an untouched object carries that choice rather
     * than null.
     */
    private WhoCanView whoCanView = WhoCanView.RECEIPIENTS_ONLY;
    private Date modifiedDate;
    private boolean isOpenToAnyone;
    /**
     * Unlike the three recipient sets, which start empty, this has no initializer and stays null
     * until setDocumentGuids runs.
     */
    private Set<String> documentGuids;
    private boolean isCollaboration = false;
    /**
     * isSendEmail and readConfirmation are boxed Booleans defaulting to false that can be set to
     * null, while isCollaboration and isOpenToAnyone are primitives that are never null.
     */
    private Boolean isSendEmail = false;
    private Set<String> activeDirectoryGroupsRecipients = new HashSet<String>();
    private PermissionFromUserJson permission;
    private Boolean readConfirmation = false;
    private String mailSubject;

    public DeviceType getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(DeviceType deviceType) {
        this.deviceType = deviceType;
    }

    public Set<String> getUserRecipients() {
        return userRecipients;
    }

    public void setUserRecipients(Set<String> userRecipients) {
        this.userRecipients = userRecipients;
    }

    public Set<String> getDocumentGuids() {
        return documentGuids;
    }

    public void setDocumentGuids(Set<String> documentGuids) {
        this.documentGuids = documentGuids;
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

    @JsonIgnore
    public boolean isIsCollaboration() {
        return isCollaboration;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsCollaboration() {
        return isCollaboration;
    }

    public void setIsCollaboration(boolean isCollaboration) {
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

    public Boolean getReadConfirmation() {
        return readConfirmation;
    }

    public void setReadConfirmation(Boolean readConfirmation) {
        this.readConfirmation = readConfirmation;
    }

    public String getMailSubject() {
        return mailSubject;
    }

    public void setMailSubject(String mailSubject) {
        this.mailSubject = mailSubject;
    }


    /**
     * Uses the same arrangement as the isCollaboration pair: this accessor is hidden from Jackson,
     * and getIsOpenToAnyone below carries the property.
     */
    @JsonIgnore
    public boolean isIsOpenToAnyone() {
        return isOpenToAnyone;
    }

    @JsonProperty
    @Deprecated
    public boolean getIsOpenToAnyone() {
        return isOpenToAnyone;
    }

    public void setIsOpenToAnyone(boolean isOpenToAnyone) {
        this.isOpenToAnyone = isOpenToAnyone;
    }

    public Date getModifiedDate() {
        return modifiedDate;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.modifiedDate = modifiedDate;
    }

    public String getMailMessage() {
        return mailMessage;
    }

    public void setMailMessage(String mailMessage) {
        this.mailMessage = mailMessage;
    }

}
