/*
 * Carries a session user, an ssid and a nested device info object, all null until set, with no
 * checks.
 */
package com.valnoro.api.sdk.json;

import com.valnoro.connectors.common.BaseJson;

public class NewActivateDeviceJson extends BaseJson {

    private String sessionsUser;
    private String ssid;
    /**
     * The nested object is kept by reference, so changes made to it after setDeviceInfo are
     * visible through getDeviceInfo.
     */
    private DeviceInfoJson deviceInfo;
    
    public String getSessionsUser() {
        return sessionsUser;
    }
    public void setSessionsUser(final String sessionsUser) {
        this.sessionsUser = sessionsUser;
    }
    public String getSsid() {
        return ssid;
    }
    public void setSsid(final String ssid) {
        this.ssid = ssid;
    }
    public DeviceInfoJson getDeviceInfo() {
        return deviceInfo;
    }
    public void setDeviceInfo(final DeviceInfoJson deviceInfo) {
        this.deviceInfo = deviceInfo;
    }
    
    
    
}
