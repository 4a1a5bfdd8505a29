/*
 * Reads presence data by passing the parsed JSON object to the Presence constructor. Text that is
 * not a JSON object, or a JSONException from that constructor, gives null; writing is unsupported.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.Presence;

import com.solmetro.launcher.serialization.converter.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public class PresenceConverter implements Converter<Presence> {

	@Override
	public String serialize(Presence value) {
		throw new UnsupportedOperationException("No need for serialization");
	}

	@Override
	public Presence deserialize(String data) {
		try {
			JSONObject root = new JSONObject(data);
			return new Presence(root);
		} catch (JSONException ex) {
			return null;
		}
	}

}
