/*
 * Converts an AppList to and from response JSON shaped {"respBody":{...}}. Each entry of "apps" is
 * itself JSON text handled by the Shortcut converter, so shortcuts travel as strings rather than
 * nested objects. Parsing keeps only some shortcuts, so serializing a list and parsing it back can
 * shrink it.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.apps.model.AppList;
import com.solmetro.launcher.apps.model.Shortcut;

import com.solmetro.launcher.serialization.format.Format;
import com.solmetro.launcher.serialization.converter.Converter;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppListConverter implements Converter<AppList> {

    private final Converter<Shortcut> shortcutConverter;

    public AppListConverter()
    {
        // The Shortcut converter comes from the shared factory for the JSON format and is used in
        // both directions.
        this.shortcutConverter = Converter.factory.create(Shortcut.class, Format.JSON);
    }

    @Override
    public AppList deserialize(String data) {
        try {
            JSONObject root = new JSONObject(data);
            // Malformed text or a missing required key ("respBody", "apps" or "chKey") gives null
            // rather than a partial list.
            return parseAppList(root);
        } catch (JSONException ex) {
            return null;
        }
    }

    private AppList parseAppList(final JSONObject root) throws JSONException {
		final JSONObject respBody = root.getJSONObject("respBody"); //$NON-NLS-1$
		final JSONArray apps = respBody.getJSONArray("apps"); //$NON-NLS-1$
		final String chKey = respBody.getString("chKey"); //$NON-NLS-1$
		// unseenApps defaults to 0 and appStore to null when absent.
		final int unseenApps = respBody.optInt("unseenApps", 0);//$NON-NLS-1$
		final String appStore = respBody.optString("appStore", null);//$NON-NLS-1$
		
		return new AppList(appStore, chKey, parseShortcuts(apps), unseenApps);
	}

	private List<Shortcut> parseShortcuts(final JSONArray shortcuts) throws JSONException {
        List<Shortcut> res = new ArrayList<>();

        for (int i = 0; i < shortcuts.length(); ++i) {
            String shortcutStr = shortcuts.getString(i);
            Shortcut shortcut = shortcutConverter.deserialize(shortcutStr);
            // Only shortcuts that parsed, have type 0 and whose extra has showInLauncher equal to
            // 1 are kept. For example, a shortcut whose extra omits showInLauncher parses with 0
            // and is dropped. Entries that fail to parse are skipped without failing the list.
            if ((shortcut != null) &&
					(shortcut.getType() == 0) &&
					(shortcut.getExtra().getShowInLauncher() == 1)) {
                res.add(shortcut);
            }
        }

		return res;
	}

    private JSONArray toJsonArray(final List<Shortcut> apps) {
		JSONArray res = new JSONArray();

		for (Shortcut shortcut : apps) {
			String strShortcut = shortcutConverter.serialize(shortcut);
			// Each shortcut is stored as its serialized string, so parseShortcuts can read it back
			// with getString.
			res.put(strShortcut);
		}

		return res;
	}

	@Override
	public String serialize(AppList value) {
		JSONObject root = new JSONObject();
		JSONObject respBody = new JSONObject();
		try {
			respBody.put("chKey", value.getChKey()); //$NON-NLS-1$
			// org.json put removes a key whose value is null, so a null appStore is left out and
			// parses back as the null default.
			respBody.put("appStore", value.getAppStore()); //$NON-NLS-1$
			JSONArray apps = toJsonArray(value.getApps());
			respBody.put("apps", apps); //$NON-NLS-1$
			respBody.put("unseenApps", value.getUnseenApps()); //$NON-NLS-1$
			root.put("respBody", respBody); //$NON-NLS-1$
		} catch (JSONException e) {
		}
		// JSON errors above are ignored, so the output may lack the keys after the failing one.
		return root.toString();
	}
}
