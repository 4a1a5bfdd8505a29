/*
 * Wrapper bean holding a single set of UserWorkspaceNotificationsSettingsJson entries; it starts
 * null, and the setter keeps the caller's set object rather than a copy.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

import java.util.Set;

public class ListUserWorkspaceNotificationsSettingsJson extends BaseJson {

    private Set<UserWorkspaceNotificationsSettingsJson> userWorkspaceNotificationsSettings;

    public Set<UserWorkspaceNotificationsSettingsJson> getUserWorkspaceNotificationsSettings() {
        return userWorkspaceNotificationsSettings;
    }

    public void setUserWorkspaceNotificationsSettings(Set<UserWorkspaceNotificationsSettingsJson> userWorkspaceNotificationsSettings) {
        this.userWorkspaceNotificationsSettings = userWorkspaceNotificationsSettings;
    }
}
