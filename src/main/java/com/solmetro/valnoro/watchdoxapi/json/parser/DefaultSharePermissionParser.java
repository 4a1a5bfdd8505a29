/*
 * Turns a JSON object text into a PermissionsToUser holding one user's share rights: eight boolean
 * flags plus two integer settings. Each key is copied only when present, so an absent key leaves
 * that field at whatever PermissionsToUser starts with, and a null input yields null rather than
 * an empty object.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.PermissionsToUser;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultSharePermissionParser {

    public static PermissionsToUser parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        // Malformed text throws JSONException here, before the PermissionsToUser is created.
        JSONObject jo = new JSONObject(jsonData);

        PermissionsToUser permissionsToUser = new PermissionsToUser();

        if(jo.has("canCopy")){
            permissionsToUser.setCopy(jo.getBoolean("canCopy"));
        }
        if(jo.has("canEdit")){
            permissionsToUser.setEdit(jo.getBoolean("canEdit"));
        }
        if(jo.has("canPrint")){
            permissionsToUser.setPrint(jo.getBoolean("canPrint"));
        }
        if(jo.has("spotlight")){
            permissionsToUser.setSpotlight(jo.getBoolean("spotlight"));
        }
        if(jo.has("canDownloadOriginal")){
            permissionsToUser.setDownloadOriginal(jo.getBoolean("canDownloadOriginal"));
        }
        // The protected-download key feeds setDownload; the original-download flag above is the
        // one stored through setDownloadOriginal, so the two keys must not be swapped.
        if(jo.has("canDownloadProtected")){
            permissionsToUser.setDownload(jo.getBoolean("canDownloadProtected"));
        }
        if(jo.has("watermark")){
            permissionsToUser.setWatermark(jo.getBoolean("watermark"));
        }
        if(jo.has("programmaticAccess")){
            permissionsToUser.setProgAccess(jo.getBoolean("programmaticAccess"));
        }
        // getInt throws JSONException when a present value is neither a number nor a numeric
        // string.
        if(jo.has("defaultExpirationDays")){
            permissionsToUser.setDefaultExpirationDays(jo.getInt("defaultExpirationDays"));
        }
        if(jo.has("whoCanView")){
            permissionsToUser.setWhoCanView(jo.getInt("whoCanView"));
        }


        return permissionsToUser;
    }
}
