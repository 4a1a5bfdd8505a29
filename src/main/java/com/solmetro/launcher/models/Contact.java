package com.solmetro.launcher.models;

import org.json.JSONObject;

/**
 * Presence data of one enterprise contact, from the presence service or the host application.
 * Availability is the presence number (3000..4499 available ... 18000.. offline, 0 unknown).
 */
public class Contact {
    private String id;
    private String name;
    private String email;
    private String sipAddress;
    private String mobile;
    private int availability;
    private String secondaryPresence;
    private String personalMessage;
    private String outOfOfficeMessage;
    private String error;

    public static Contact createContact(String id, String name, int presence, String status,
                                        String email, String mobile) {
        Contact contact = new Contact();
        contact.id = id;
        contact.name = name;
        contact.availability = presence;
        contact.personalMessage = status;
        contact.email = email;
        contact.mobile = mobile;
        return contact;
    }

    /**
     * Reads one entry of a presence response's "contacts" array.
     */
    static Contact fromJson(JSONObject object) {
        Contact contact = new Contact();
        contact.id = object.optString("id", null);
        contact.name = object.optString("name", null);
        contact.email = object.optString("email", null);
        contact.sipAddress = object.optString("sipAddress", null);
        contact.availability = object.optInt("availability", 0);
        contact.secondaryPresence = object.optString("secondaryPresence", null);
        contact.personalMessage = object.optString("personalMessage", null);
        contact.outOfOfficeMessage = object.optString("outOfOfficeMessage", null);
        contact.error = object.optString("error", null);
        return contact;
    }

    private static boolean has(String value) {
        return value != null && !value.isEmpty();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getEmail() {
        return email;
    }

    public String getSipAddress() {
        return sipAddress;
    }

    public String getMobile() {
        return mobile;
    }

    public int getAvailability() {
        return availability;
    }

    public String getSecondaryPresence() {
        return secondaryPresence;
    }

    public String getPersonalMessage() {
        return personalMessage;
    }

    public String getOutOfOfficeMessage() {
        return outOfOfficeMessage;
    }

    public boolean hasEmailAddress() {
        return has(email);
    }

    public boolean hasSipAddress() {
        return has(sipAddress);
    }

    public boolean isAvailable() {
        return availability > 0;
    }

    public boolean hasSecondaryPresence() {
        return has(secondaryPresence);
    }

    public boolean hasPersonalMessage() {
        return has(personalMessage);
    }

    public boolean hasOutOfOfficeMessage() {
        return has(outOfOfficeMessage);
    }

    /**
     * True when the service reported no error for this contact.
     */
    public boolean isNullError() {
        return !has(error);
    }
}
