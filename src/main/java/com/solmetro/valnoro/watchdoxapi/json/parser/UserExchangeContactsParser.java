/*
 * Converts a JSON object's "items" array into a UserExchangeContacts wrapping one
 * ExchangeContactDetail per element, each carrying a name, a distribution-list flag and an Active
 * Directory group GUID. Null input gives null; otherwise a wrapper is always returned.
 */
package com.solmetro.valnoro.watchdoxapi.json.parser;

import com.solmetro.valnoro.model.ExchangeContactDetail;
import com.solmetro.valnoro.model.UserExchangeContacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserExchangeContactsParser {

    public static UserExchangeContacts parse(String jsonData) throws JSONException {
        if (jsonData == null)
            return null;
        return parseWorkspaceEntities(new JSONObject(jsonData));
    }

    private static UserExchangeContacts parseWorkspaceEntities(JSONObject jo) throws JSONException {

        List<ExchangeContactDetail> details = new ArrayList<ExchangeContactDetail>();
        // When "items" is missing the wrapper gets an empty list, not null.
        if(jo.has("items")){
            JSONArray ja = jo.getJSONArray("items");
            for(int i=0;i<ja.length();i++){
                // Elements keep array order; a non-object element makes getJSONObject throw
                // JSONException and the whole parse fails.
                details.add(parseExchangeContact(ja.getJSONObject(i)));
            }
        }
        return new UserExchangeContacts(details);
    }

    private static ExchangeContactDetail parseExchangeContact(JSONObject jo) throws JSONException {
        if (jo == null)
            return null;
        // Each field is set only when its key is present, so a contact may lack a name or GUID.
        ExchangeContactDetail detail = new ExchangeContactDetail();
        if(jo.has("name")){
            detail.setName(jo.getString("name"));
        }
        if(jo.has("distributionList")){
            detail.setDistributionList(jo.getBoolean("distributionList"));
        }
        if(jo.has("activeDirectoryGroupGuid")){
            detail.setActiveDirectoryGroupGuid(jo.getString("activeDirectoryGroupGuid"));
        }
        return detail;
    }

}
