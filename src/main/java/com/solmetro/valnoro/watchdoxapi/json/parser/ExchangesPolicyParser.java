/*
 * Builds an ExchangesPolicy from JSON by reading nine boolean flags, each by its own key. Every
 * flag is written on both paths: a present key sets its parsed value and a missing key explicitly
 * sets false, so the result never depends on ExchangesPolicy's own defaults.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.ExchangesPolicy;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses an ExchangesPolicy.
 */
public class ExchangesPolicyParser {

    public static ExchangesPolicy parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        // JSONException reaches the caller for malformed text, and getBoolean also throws it when
        // a present key holds something other than a boolean or the strings "true"/"false".
        JSONObject jo = new JSONObject(jsonData);

        ExchangesPolicy policy = new ExchangesPolicy();

        // Example: input {"disableCurtain":true} gives disableCurtain true and the other eight
        // flags false.
        if (jo.has("allowPrintingToPdf")) {
            policy.setAllowPrintingToPdf(jo.getBoolean("allowPrintingToPdf"));
        } else {
            policy.setAllowPrintingToPdf(false);
        }

        if (jo.has("disableCurtain")) {
            policy.setDisableCurtain(jo.getBoolean("disableCurtain"));
        } else {
            policy.setDisableCurtain(false);
        }

        if (jo.has("disablePasscodeLock")) {
            policy.setDisablePasscodeLock(jo.getBoolean("disablePasscodeLock"));
        } else {
            policy.setDisablePasscodeLock(false);
        }

        if (jo.has("allowNonControllableFileTypes")) {
            policy.setAllowNonControllableFileTypes(jo.getBoolean("allowNonControllableFileTypes"));
        } else {
            policy.setAllowNonControllableFileTypes(false);
        }

        if (jo.has("protectImagesInExchangeDocuments")) {
            policy.setProtectImagesInExchangeDocuments(jo.getBoolean("protectImagesInExchangeDocuments"));
        } else {
            policy.setProtectImagesInExchangeDocuments(false);
        }

        if (jo.has("useAutoComplete")) {
            policy.setUseAutoComplete(jo.getBoolean("useAutoComplete"));
        } else {
            policy.setUseAutoComplete(false);
        }

        if(jo.has("enableSimpleSharing")){
            policy.setEnableSimpleSharing(jo.getBoolean("enableSimpleSharing"));
        } else{
            policy.setEnableSimpleSharing(false);
        }

        // simpleSharingDefault is read independently of enableSimpleSharing; nothing here ties the
        // two together.
        if(jo.has("simpleSharingDefault")){
            policy.setSimpleSharingDefault(jo.getBoolean("simpleSharingDefault"));
        } else{
            policy.setSimpleSharingDefault(false);
        }

        if (jo.has("disableWdSentItems")) {
            policy.setDisableWdSentItems(jo.getBoolean("disableWdSentItems"));
        } else {
            policy.setDisableWdSentItems(false);
        }
        return policy;
    }
}
