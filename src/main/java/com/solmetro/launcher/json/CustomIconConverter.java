/*
 * Parses one custom icon by handing the parsed JSON object to the CustomIcon constructor; only
 * reading is implemented.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.CustomIcon;

import com.solmetro.launcher.serialization.converter.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomIconConverter implements Converter<CustomIcon> {

    @Override
    public String serialize(CustomIcon value) {
        return null;
    }

    @Override
    public CustomIcon deserialize(String data) {
        CustomIcon res = null;
        try {
            JSONObject obj = new JSONObject(data);
            res = new CustomIcon(obj);
        } catch (JSONException e) {
            // Malformed text, or a JSONException from the constructor, prints the trace and leaves
            // the result null.
            e.printStackTrace();
        }

        return res;
    }

}
