package com.solmetro.launcher.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One customized launcher button image: the form factor and state it is for, and the image as
 * Base64 text.
 */
public class CustomIcon {
    private final String device;
    private final String state;
    private final String image;

    public CustomIcon(JSONObject object) throws JSONException {
        device = object.getString("device");
        state = object.getString("state");
        image = object.getString("image");
    }

    public String getDevice() {
        return device;
    }

    public String getState() {
        return state;
    }

    public String getImage() {
        return image;
    }
}
