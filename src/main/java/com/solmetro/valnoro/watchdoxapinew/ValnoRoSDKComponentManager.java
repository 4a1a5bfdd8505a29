/*
 * Static factory that builds a new anonymous API client from an API key and a context on every
 * call.
 */
package com.solmetro.valnoro.watchdoxapinew;

import android.content.Context;

public class ValnoRoSDKComponentManager {

	public static ValnoRoApiAnonymousClient getValnoRoApiAnonymousClient(String apiKey, Context context){
		return new ValnoRoApiAnonymousClientImpl(apiKey,context);
	}

}
