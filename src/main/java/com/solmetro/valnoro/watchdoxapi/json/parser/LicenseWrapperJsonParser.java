/*
 * Copies the "license" string from a JSON object into a LicenseWrapper; a missing key leaves it
 * unset, null input returns null, and malformed text throws JSONException.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.LicenseWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseWrapperJsonParser {

    public static LicenseWrapper parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        JSONObject jo = new JSONObject(jsonData);

        LicenseWrapper licenseWrapper = new LicenseWrapper();
        if(jo.has("license")) {
            licenseWrapper.setLicense(jo.getString("license"));
        }

        return licenseWrapper;
    }
}
