/*
 * Converts a Shortcut to and from JSON with required "type", "name", "id", "iconChKey" and "extra"
 * keys. The extra is parsed from its own text into a ShortcutExtra that targets either a URL or an
 * app to launch, plus launchWithGA and showInLauncher integers. Parse failures are logged and give
 * a null result instead of an exception.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.apps.model.Shortcut;
import com.solmetro.launcher.apps.model.ShortcutExtra;

import com.solmetro.launcher.serialization.converter.Converter;
import com.solmetro.launcher.util.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class ShortcutConverter implements Converter<Shortcut> {
	/**
	 * The extra arrives as separate JSON text, so it is parsed on its own rather than read from
	 * the root object.
	 */
	private ShortcutExtra parseExtra(String strExtra) throws JSONException {
		JSONObject extra = new JSONObject(strExtra);
		String url = null;
		String appToLaunch = null;
		try {
			// When "URL" exists, appToLaunch stays null even if that key is also present.
			url = extra.getString("URL"); //$NON-NLS-1$
		} catch (JSONException e1) {
			// appToLaunch is only read when no URL is given
			try {
				appToLaunch = extra.getString("appToLaunch"); //$NON-NLS-1$
			} catch (JSONException ex) {
                Logger.warn(ShortcutConverter.class,
						"LAUNCHER_LIB",//$NON-NLS-1$ //$NON-NLS-2$
						"Neither url nor appToLaunch fields are found for this shortcut, ignore..."); //$NON-NLS-1$
				// Rethrowing makes parseShortcut fail, so deserialize returns null for a shortcut
				// with neither target.
				throw ex;
			}
		}
		int launchWithGA = 0;
		// launchWithGA is read only for URL shortcuts, and app shortcuts keep 0. A missing key
		// also leaves 0. Text that does not parse as an int throws NumberFormatException, which
		// this handler does not catch.
		if (appToLaunch == null) {
			try {
				launchWithGA = Integer.parseInt(extra.getString("launchWithGA")); //$NON-NLS-1$
			} catch (JSONException ex) {
                Logger.info(
						ShortcutConverter.class,
						"LAUNCHER_LIB",//$NON-NLS-1$ //$NON-NLS-2$
						"launchWithGA is not specified, defaulting to open in native browser"); //$NON-NLS-1$
			}
		}

		int showInLauncher = 0;
		try {
			// A missing showInLauncher leaves 0, and AppListConverter drops such shortcuts.
			showInLauncher = Integer.parseInt(extra.getString("showInLauncher")); //$NON-NLS-1$
		} catch (JSONException ex) {
            Logger.info(ShortcutConverter.class,
					"LAUNCHER_LIB",//$NON-NLS-1$  //$NON-NLS-2$
					"showinLauncher is not specified, defaulting not to show in launcher"); //$NON-NLS-1$
		}

		return new ShortcutExtra(url, launchWithGA, appToLaunch, showInLauncher);
	}

	@Override
	public Shortcut deserialize(final String data) {
		Shortcut result = null;
		try {
			JSONObject root = new JSONObject(data);
			result = parseShortcut(root);
		} catch (JSONException e) {
            Logger.info(ShortcutConverter.class, "LAUNCHER_LIB",//$NON-NLS-1$
					"Failed to extract webapp. is json wrong?");//$NON-NLS-1$
		}

		// Null on any JSON error, including a missing required key or an extra with no target.
		return result;
	}

	private Shortcut parseShortcut(JSONObject root) throws JSONException {
		int type = root.getInt("type"); //$NON-NLS-1$
		String name = root.getString("name"); //$NON-NLS-1$
		String id = root.getString("id"); //$NON-NLS-1$
		String iconChKey = root.getString("iconChKey"); //$NON-NLS-1$

		// "extra" is read with getString, so it is expected as nested JSON text.
		ShortcutExtra extra = parseExtra(root.getString("extra")); //$NON-NLS-1$
		return new Shortcut(type, id, name, iconChKey, extra);
	}

	private JSONObject extraToJson(ShortcutExtra extra) {
		JSONObject res = new JSONObject();
		try {
			// org.json put removes null-valued keys, so a URL shortcut omits "appToLaunch" and an
			// app shortcut omits "URL".
			res.put("URL", extra.getUrl()); //$NON-NLS-1$
			res.put("showInLauncher", extra.getShowInLauncher()); //$NON-NLS-1$
			res.put("appToLaunch", extra.getAppToLaunch()); //$NON-NLS-1$
			res.put("launchWithGA", extra.getLaunchWithGa()); //$NON-NLS-1$
		} catch (JSONException e) {
		}
		return res;
	}

	@Override
	public String serialize(final Shortcut value) {
		return toJson(value);
	}

	private String toJson(final Shortcut value) {
		JSONObject root = new JSONObject();
		try {
			root.put("type", value.getType()); //$NON-NLS-1$
			root.put("name", value.getName()); //$NON-NLS-1$
			root.put("id", value.getId()); //$NON-NLS-1$
			root.put("iconChKey", value.getIconChKey()); //$NON-NLS-1$

			JSONObject extra = extraToJson(value.getExtra());
			root.put("extra", extra); //$NON-NLS-1$
		} catch (JSONException e) {
		}

		// JSON errors above are ignored, so the output may lack the keys after the failing one.
		return root.toString();
	}
}
