/*
 * Reads {"respBody":{"icons":[...]}} into an IconEntry array, one entry per element, built from
 * that element's "Id" and "icon" strings; writing is unsupported.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.apps.model.IconEntry;

import com.solmetro.launcher.serialization.converter.Converter;
import com.solmetro.launcher.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IconArrayConverter implements Converter<IconEntry[]>
{
	@Override
	public String serialize(IconEntry[] value) {
		throw new UnsupportedOperationException("No need for serialization");
	}

	@Override
	public IconEntry[] deserialize(String data) {
		IconEntry[] icons = null;

		try {
			JSONObject root = new JSONObject(data);
			JSONObject body = root.getJSONObject("respBody");
			JSONArray entries = body.getJSONArray("icons");
			// The array is sized before parsing, so an error mid-loop returns it partly filled.
			// With three elements and the second lacking "icon", the result holds the first entry
			// and then two nulls.
			icons = new IconEntry[entries.length()];
			for (int i = 0; i < entries.length(); ++i) {
				JSONObject element = entries.getJSONObject(i);
				icons[i] = parseIcon(element);
			}
		} catch (JSONException ex) {
            // An error before the array is allocated leaves icons null; a later error returns the
            // partial array.
            Logger.error(IconArrayConverter.class, "LAUNCHER_LIB",//$NON-NLS-1$
					"Error parsing icon data",//$NON-NLS-1$
                    ex);
		}

		return icons;
	}

	private IconEntry parseIcon(JSONObject icon) throws JSONException {
		String id = icon.getString("Id"); //$NON-NLS-1$
		String img = icon.getString("icon"); //$NON-NLS-1$
		return new IconEntry(id, img);
	}
}
