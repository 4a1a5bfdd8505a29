/*
 * Reads the appliance flag, integer server revision and version string into a ServerProperties,
 * logging JSON errors instead of throwing them.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.WDLog;
import com.solmetro.valnoro.model.ServerProperties;

import org.json.JSONException;
import org.json.JSONObject;

public class ServerPropertiesJsonParser {

    public static ServerProperties parse(String jsonData){
        if(jsonData == null)
            return null;

        ServerProperties serverProperties = null;
        try {
            // The object exists before parsing starts, so on a JSONException the caller still gets
            // it with only the fields set before the failure; a non-numeric "serverRevision"
            // leaves isAppliance set and the version unset.
            serverProperties = new ServerProperties();
            JSONObject jo = new JSONObject(jsonData);

            if (jo.has("isAppliance")) {
                serverProperties.setAppliance(jo.getBoolean("isAppliance"));
            }

            if (jo.has("serverRevision")) {
                serverProperties.setServerRevision(jo.getInt("serverRevision"));
            }

            if (jo.has("serverVersion")) {
                serverProperties.setServerVersion(jo.getString("serverVersion"));
            }
        } catch (JSONException e){
            WDLog.getLog().printStackTrace(e);
        }

        return serverProperties;
    }
}
