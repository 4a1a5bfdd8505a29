/*
 * Reads the device name and web-app sync URL strings from a JSON object into a DeviceInfo, leaving
 * either unset when its key is missing and returning null for null input.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.DeviceInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoJsonParser {

    public static DeviceInfo parse (String jsonData) throws JSONException {
        if(jsonData == null)
            return null;

        DeviceInfo deviceInfo = new DeviceInfo();
        JSONObject jo = new JSONObject(jsonData);
        if(jo.has("device")) {
            deviceInfo.setDevice(jo.getString("device"));
        }
        if(jo.has("webappSyncUrl")) {
            deviceInfo.setWebappSyncUrl(jo.getString("webappSyncUrl"));
        }
        return deviceInfo;
    }

}
