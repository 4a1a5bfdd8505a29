/*
 * Reads an OrganizationPolicy from JSON: four flags for whom annotations may be shared with
 * (workspace admins, all workspace groups, selected groups, manually chosen users) and one for
 * opening originals in other apps. Each flag is set on every call, to its parsed value when the
 * key is present and to false otherwise. Null input returns null; malformed text or a non-boolean
 * value throws JSONException.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.OrganizationPolicy;

import org.json.JSONException;
import org.json.JSONObject;

public class OrginizationPolicyParser {

	public  static OrganizationPolicy parse(String string) throws JSONException {
		if (string == null)
			return null;
        JSONObject jsonObject = new JSONObject(string);

        OrganizationPolicy policy = new OrganizationPolicy();

        // The four annotation-sharing flags are parsed independently, so several or none may be
        // true at once.
        if(jsonObject.has("isAllowedToShareAnnotationsWithWorkspaceAdmins")){
            policy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(jsonObject.getBoolean("isAllowedToShareAnnotationsWithWorkspaceAdmins"));
        } else {
            policy.setIsAllowedToShareAnnotationsWithWorkspaceAdmins(false);
        }

        if(jsonObject.has("isAllowedToShareAnnotationsWithAllWorkspaceGroups")){
            policy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(jsonObject.getBoolean("isAllowedToShareAnnotationsWithAllWorkspaceGroups"));
        } else {
            policy.setIsAllowedToShareAnnotationsWithAllWorkspaceGroups(false);
        }

        if(jsonObject.has("isAllowedToShareAnnotationsWithSelectedGroups")){
            policy.setIsAllowedToShareAnnotationsWithSelectedGroups(jsonObject.getBoolean("isAllowedToShareAnnotationsWithSelectedGroups"));
        } else {
            policy.setIsAllowedToShareAnnotationsWithSelectedGroups(false);
        }

        if(jsonObject.has("isAllowedToShareAnnotationsWithUsersManually")){
            policy.setIsAllowedToShareAnnotationsWithUsersManually(jsonObject.getBoolean("isAllowedToShareAnnotationsWithUsersManually"));
        } else {
            policy.setIsAllowedToShareAnnotationsWithUsersManually(false);
        }

        // Example: {"allowOpenOriginalsInOtherApps":"TRUE"} sets that flag true, since getBoolean
        // accepts case-insensitive "true" strings, and the other four false.
        if(jsonObject.has("allowOpenOriginalsInOtherApps")){
            policy.setAllowOpenOriginalsInOtherApps(jsonObject.getBoolean("allowOpenOriginalsInOtherApps"));
        } else {
            policy.setAllowOpenOriginalsInOtherApps(false);
        }

        return policy;
	}
}
