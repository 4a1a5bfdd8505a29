/*
 * Builds an OrganizationWorkspacesPolicyJson from JSON by reading six boolean flags, writing false
 * for each missing key so every flag ends up set. Null input returns null, and malformed text or a
 * non-boolean value throws JSONException.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.valnoro.api.sdk.json.OrganizationWorkspacesPolicyJson;

import org.json.JSONException;
import org.json.JSONObject;

public class WorkspacesPolicyParser {

	public static OrganizationWorkspacesPolicyJson parse(String jsonData) throws JSONException {
		if (jsonData == null)
			return null;
        JSONObject jo = new JSONObject(jsonData);

        OrganizationWorkspacesPolicyJson policy = new OrganizationWorkspacesPolicyJson();

        // Example: {} gives all six flags false; {"useAutoComplete":true} sets only that one true.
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

        // The image-protection key here is "protectImagesInWorkspaces", whereas the exchanges
        // policy reads "protectImagesInExchangeDocuments"; the other five keys share names with
        // that parser.
        if (jo.has("protectImagesInWorkspaces")) {
            policy.setProtectImagesInWorkspaces(jo.getBoolean("protectImagesInWorkspaces"));
        } else {
            policy.setProtectImagesInWorkspaces(false);
        }

        if (jo.has("useAutoComplete")) {
            policy.setUseAutoComplete(jo.getBoolean("useAutoComplete"));
        } else {
            policy.setUseAutoComplete(false);
        }

        return policy;
	}
}
