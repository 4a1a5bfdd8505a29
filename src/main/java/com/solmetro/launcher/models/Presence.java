package com.solmetro.launcher.models;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A presence subscription response: {"sequence": n, "expiry": seconds, "contacts": [...]}.
 */
public class Presence {
    private final long sequence;
    private final long expiry;
    private final List<Contact> contactList = new ArrayList<>();

    public Presence(JSONObject root) throws JSONException {
        sequence = root.getLong("sequence");
        expiry = root.getLong("expiry");
        JSONArray contacts = root.optJSONArray("contacts");
        if (contacts != null) {
            for (int i = 0; i < contacts.length(); ++i) {
                contactList.add(Contact.fromJson(contacts.getJSONObject(i)));
            }
        }
    }

    public long getSequence() {
        return sequence;
    }

    public long getExpiry() {
        return expiry;
    }

    public List<Contact> getContactList() {
        return contactList;
    }
}
