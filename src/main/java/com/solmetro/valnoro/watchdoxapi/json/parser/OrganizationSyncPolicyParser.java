/*
 * Returns null for every input, null or not; the string argument is never read.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.OrganizationSyncPolicy;

import org.json.JSONException;

public class OrganizationSyncPolicyParser {

    public  static OrganizationSyncPolicy parse(String string) throws JSONException {
            return null;
    }
}
