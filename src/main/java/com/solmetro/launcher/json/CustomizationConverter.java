/*
 * Reads an icon customization response into a Customization: an enable flag, a server version
 * string and a list of CustomIcon built from the "images" objects. Parsing never returns null. Any
 * JSON failure collapses to a disabled customization with an empty version and no icons.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.CustomIcon;
import com.solmetro.launcher.models.Customization;

import com.solmetro.launcher.serialization.converter.Converter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CustomizationConverter implements Converter<Customization> {

	private Customization parseCustomization(JSONObject customizationJsonObject) throws JSONException
	{
		// getJSONObject throws when "IconCustomization" is missing, and deserialize turns that
		// into the disabled fallback.
		JSONObject customizationInfoJsonObject = customizationJsonObject.getJSONObject("IconCustomization");
		if (customizationInfoJsonObject == null)
		{
			throw new JSONException("Invalid customization response format");
		}

		// enable defaults to false and serverVersion to "" when absent.
		boolean isEnable = customizationInfoJsonObject.optBoolean("enable", false);
		String serverVersion = customizationInfoJsonObject.optString("serverVersion", "");
		List<CustomIcon> icons = parseIcons(customizationInfoJsonObject.optJSONArray("images"));

		return new Customization(isEnable, serverVersion, icons);
	}

	private List<CustomIcon> parseIcons(JSONArray iconsJsonArray) throws JSONException
	{
		// A missing "images" array gives an immutable empty list rather than null.
		if (iconsJsonArray == null)
		{
			return Collections.emptyList();
		}

		List<CustomIcon> icons = new ArrayList<>();
		int iconsCount = iconsJsonArray.length();
		for (int i = 0; i < iconsCount; ++i)
		{
			// One element that is not an object throws and discards the whole customization, not
			// just that icon.
			JSONObject iconJsonObject = iconsJsonArray.getJSONObject(i);
			CustomIcon icon = new CustomIcon(iconJsonObject);
			icons.add(icon);
		}

		return icons;
	}

	@Override
	public Customization deserialize(String data) {
		try
		{
			JSONObject rootJsonObject = new JSONObject(data);
			return parseCustomization(rootJsonObject);
		} catch (JSONException e)
		{
			return new Customization(false, "", Collections.<CustomIcon>emptyList());
		}
	}

	@Override
	public String serialize(Customization value) {
		return toJson(value);
	}

	private String toJson(Customization value) {
		return null;
	}
}
