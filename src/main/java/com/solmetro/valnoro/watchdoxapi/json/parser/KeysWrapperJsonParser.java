/*
 * Extracts the private key string nested under "userKeys" into a KeysWrapper.UserKeys held by a
 * KeysWrapper, returning null for null input.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.KeysWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class KeysWrapperJsonParser {

    public static KeysWrapper parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;

        KeysWrapper keysWrapper = new KeysWrapper();
        JSONObject jo = new JSONObject(jsonData);

        // A missing "userKeys" leaves the wrapper with no UserKeys set; a present one whose
        // privateKey is absent still yields an empty UserKeys.
        if (jo.has("userKeys")) {
            keysWrapper.setUserKeys(parseUserKey(jo.getJSONObject("userKeys")));
        }

        return keysWrapper;
    }

    private static KeysWrapper.UserKeys parseUserKey(JSONObject jo) throws JSONException {
        KeysWrapper.UserKeys keys = null;
        if (jo != null) {
            keys = new KeysWrapper.UserKeys();
            if (jo.has("privateKey")) {
                keys.setPrivateKey(jo.getString("privateKey"));
            }
        }
        return keys;
    }

}
