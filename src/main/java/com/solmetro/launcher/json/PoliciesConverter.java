/*
 * Converts Policies between JSON and two maps: boolean policy flags and sync markers keyed by id.
 * Input may be one object or an array of objects. Each object either carries a "marker" for its
 * "id" or lists policy flags as 1 or 0 under keys with an ".action." segment; the segment is
 * removed on read and added on write. Parsed Policies always have a null id, and writing produces
 * either a marker object or a policy object, never both.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.Policies;

import com.solmetro.launcher.serialization.converter.Converter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PoliciesConverter implements Converter<Policies> {

	private JSONObject markersToJson(Policies value) {
		JSONObject root = new JSONObject();

		// Only the first entry returned by the markers map's iterator is written. An empty map
		// would throw NoSuchElementException, which serialize avoids by checking isEmpty first.
		Map.Entry<String, String> markersEntry = value.getMarkers().entrySet().iterator().next();
		try {
			root.put("id", markersEntry.getKey()); //$NON-NLS-1$
			root.put("marker", markersEntry.getValue()); //$NON-NLS-1$
		} catch (JSONException e) {
		}

		return root;
	}
	
	private JSONObject policiesToJson(Policies value) {
		JSONObject root = new JSONObject();

		try {
			root.put("id", value.getId()); //$NON-NLS-1$

			for (Map.Entry<String, Boolean> policy : value.getPolicies().entrySet()) {
				// Each key is written in action form, with true as 1 and false as 0; for example,
				// "ui.share" set to true becomes "ui.action.share": 1.
				root.put(toActionKey(policy.getKey()), policy.getValue() ? 1 : 0);
			}
		} catch (JSONException e) {
		}

		return root;
	}

	private Policies parsePolicies(final JSONObject root) {

		if (root == null)
		{
			return Policies.EMPTY;
		}

		Map<String, Boolean> policies = new HashMap<>();
		Map<String, String> markers = new HashMap<>();

		try {
			readPolicies(root, policies, markers);
		} catch (JSONException e)
		{
			e.printStackTrace();
		}

		// A JSON error inside readPolicies prints its trace, and whatever was read before it stays
		// in the maps.
		return new Policies(null, policies, markers);
	}

	private String toActionKey(String key) {
		// Inserts "action" before the last dotted segment, so "a.b.c" gives "a.b.action.c". A key
		// without a dot gives index -1, and substring(0, -1) then throws
		// StringIndexOutOfBoundsException.
		int index = key.lastIndexOf('.');
		return key.substring(0, index) + ".action." + key.substring(index + 1); //$NON-NLS-1$
	}

	private String fromActionKey(String actionKey) {
		// Only the first ".action." is replaced, so "ui.action.share" gives "ui.share"; keys
		// without it pass through unchanged.
		return actionKey.replaceFirst("\\.action\\.", "."); //$NON-NLS-1$ //$NON-NLS-2$
	}

	private Policies parsePoliciesArray(final JSONArray items) {
		if (items == null) {
			return Policies.EMPTY;
		}

		Map<String, Boolean> policies = new HashMap<>();
		Map<String, String> markers = new HashMap<>();

		int count = items.length();
		for (int i = 0; i < count; ++i)
		{
			try {
				// A bad element prints its trace and is skipped. Later elements still merge into
				// the same maps, and a repeated id or key overwrites the earlier value.
				readPolicies(items.getJSONObject(i), policies, markers);
			} catch (JSONException e)
			{
				e.printStackTrace();
			}
		}

		return new Policies(null, policies, markers);
	}

	private void readPolicies(JSONObject object, Map<String, Boolean> policies, Map<String, String> markers) throws JSONException
	{
		// Removing "id" changes the object so that the key loop below does not read the id as a
		// policy. A non-string id fails the cast, and a missing id gives a null map key.
		String id = (String) object.remove("id"); //$NON-NLS-1$
		if (object.has("marker")) { //$NON-NLS-1$
			markers.put(id, object.getString("marker")); //$NON-NLS-1$
		} else {
			Iterator<String> keys = object.keys();
			while (keys.hasNext()) {
				String key = keys.next();
				// Any value other than 1, including absent or non-numeric values, is read as
				// false.
				Boolean value = object.optInt(key, 0) == 1;
				policies.put(fromActionKey(key), value);
			}
		}
	}

	@Override
	public Policies deserialize(final String data) {
		try {
			// The array form is tried first and then the object form; text that is neither gives
			// Policies.EMPTY.
			return parsePoliciesArray(new JSONArray(data));
		} catch (JSONException e1) {
		}

		try {
			return parsePolicies(new JSONObject(data));
		} catch (JSONException e2) {
		}

		return Policies.EMPTY;
	}

	@Override
	public String serialize(final Policies value) {
		// Without an id, the marker is written instead of the policies
		JSONObject root = (value.getId() == null && !value.getMarkers().isEmpty()) ? markersToJson(value) : policiesToJson(value);
		return root.toString();
	}

}
