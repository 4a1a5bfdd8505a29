/*
 * Turns an error response body into an APIError, returning null when the body is not a JSON
 * object, has no "error" object, or that object has neither code field.
 */
package com.solmetro.launcher.json;

import com.solmetro.launcher.models.APIError;

import com.solmetro.launcher.serialization.converter.Converter;

import org.json.JSONException;
import org.json.JSONObject;

public class ApiErrorConverter implements Converter<APIError> {

	@Override
	public String serialize(APIError value) {
		throw new UnsupportedOperationException("No need for serialization");
	}

	@Override
	public APIError deserialize(String data) {
		JSONObject error;
		try {
			JSONObject root = new JSONObject(data);
			if (root.has("error")) {
				error = root.getJSONObject("error");
			} else {
				return null;
			}
		} catch (JSONException ex) {
			return null;
		}
		int code;
		if (error.has("errorCode")) {
			// "errorCode" wins over "code" when both exist; a present but non-numeric value gives
			// -1.
			code = error.optInt("errorCode", -1);
		} else if (error.has("code")) {
			code = error.optInt("code", -1);
		} else {
			return null;
		}
		// The message is "name : description", so name "Auth" and description "expired" give "Auth
		// : expired"; a name alone leaves a trailing " : ", and neither key gives "".
		StringBuilder desc = new StringBuilder();
		if (error.has("name")) {
			desc.append(error.optString("name")).append(" : ");
		}
		if (error.has("description")) {
			desc.append(error.optString("description"));
		}

		return APIError.Create(code, desc.toString());
	}

}
