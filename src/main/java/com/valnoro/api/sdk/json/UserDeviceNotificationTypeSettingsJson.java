/*
 * Carries one device type's notification preferences as six independent Boolean switches plus a
 * device type string. It can be created empty and filled by setters, or filled in one call through
 * the seven-argument constructor. Either way, values are stored as given with no checks. The class
 * is final, so it cannot be subclassed.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public final class UserDeviceNotificationTypeSettingsJson extends BaseJson {

    /**
     * Free-form string; nothing here limits it to known device types or rejects null.
     */
    private String deviceType;

    /**
     * Each switch is a boxed Boolean, so null (not set) stays distinct from an explicit false.
     */
    private Boolean commentMentioned;
    private Boolean commentReplied;
    private Boolean sharedFile;
    private Boolean editFile;
    private Boolean pendingPermissionRequest;
    private Boolean otherNotifications;

    /**
     * Leaves every field null, so an instance can be created first and then filled through the
     * setters.
     */
    public UserDeviceNotificationTypeSettingsJson() {
    }

    /**
     * All six switches share the Boolean type, so swapping two arguments, such as sharedFile and
     * editFile, still compiles but stores each value under the wrong setting.
     */
    public UserDeviceNotificationTypeSettingsJson(String deviceType, Boolean commentMentioned,
                                                  Boolean commentReplied, Boolean sharedFile,
                                                  Boolean editFile, Boolean pendingPermissionRequest,
                                                  Boolean otherNotifications) {
        this.deviceType = deviceType;
        this.commentMentioned = commentMentioned;
        this.commentReplied = commentReplied;
        this.sharedFile = sharedFile;
        this.editFile = editFile;
        this.pendingPermissionRequest = pendingPermissionRequest;
        this.otherNotifications = otherNotifications;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public Boolean getCommentMentioned() {
        return commentMentioned;
    }

    public void setCommentMentioned(Boolean commentMentioned) {
        this.commentMentioned = commentMentioned;
    }

    public Boolean getCommentReplied() {
        return commentReplied;
    }

    public void setCommentReplied(Boolean commentReplied) {
        this.commentReplied = commentReplied;
    }

    public Boolean getSharedFile() {
        return sharedFile;
    }

    public void setSharedFile(Boolean sharedFile) {
        this.sharedFile = sharedFile;
    }

    public Boolean getEditFile() {
        return editFile;
    }

    public void setEditFile(Boolean editFile) {
        this.editFile = editFile;
    }

    public Boolean getPendingPermissionRequest() {
        return pendingPermissionRequest;
    }

    public void setPendingPermissionRequest(Boolean pendingPermissionRequest) {
        this.pendingPermissionRequest = pendingPermissionRequest;
    }

    public Boolean getOtherNotifications() {
        return otherNotifications;
    }

    public void setOtherNotifications(Boolean otherNotifications) {
        this.otherNotifications = otherNotifications;
    }
}
