/*
 * Records whether notifications are on for one workspace, keyed by a UUID string. The no-argument
 * constructor leaves both fields null for later setters, and the two-argument constructor stores
 * both values directly. The class is final.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public final class UserWorkspaceNotificationsSettingsJson extends BaseJson {

    private String workspaceUuid;
    /**
     * Boxed, so null means not specified and is not the same as false.
     */
    private Boolean notificationsEnabled;

    public UserWorkspaceNotificationsSettingsJson(final String workspaceUuid, final Boolean notificationsEnabled) {
        this.workspaceUuid = workspaceUuid;
        this.notificationsEnabled = notificationsEnabled;
    }

    public UserWorkspaceNotificationsSettingsJson() {
    }

    public String getWorkspaceUuid() {
        return workspaceUuid;
    }

    public void setWorkspaceUuid(final String workspaceUuid) {
        this.workspaceUuid = workspaceUuid;
    }

    public Boolean getNotificationsEnabled() {
        return notificationsEnabled;
    }

    public void setNotificationsEnabled(final Boolean notificationsEnabled) {
        this.notificationsEnabled = notificationsEnabled;
    }
}
