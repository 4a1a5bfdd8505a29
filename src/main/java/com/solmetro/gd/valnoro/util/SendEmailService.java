package com.solmetro.gd.valnoro.util;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * This class provide two services:
 *   - provide a list of application, which support the Send Email service.
 *   - it can lookup addresses for a specific application name.
 */
public class SendEmailService {
	private Vector<GDServiceProvider> appDetails = null;
	String appPackageName = null;
 
	public SendEmailService(Context context) {
		if ( context == null ) {
			throw new IllegalArgumentException( "cannot handle null context!");
		}
		// Loaded here as well, so addressLookup works before getList is first called.
		appDetails = GDAndroid.getInstance().getServiceProvidersFor( "com.solmetro.gfeservice.send-email", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
		appPackageName = context.getPackageName();
	}
	
	public List<GDServiceProvider> getList() {
		// Refreshes the provider list and keeps the named providers
		// that are not this application
		List<GDServiceProvider> items = new ArrayList<GDServiceProvider>();
		// Re-queried on every call. addressLookup searches this full result, including providers
		// filtered out below.
		appDetails = GDAndroid.getInstance().getServiceProvidersFor( "com.solmetro.gfeservice.send-email", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_APPLICATION);
		for (GDServiceProvider provider : appDetails) {
			// Skips this application (package name compared case-insensitively with the address)
			// and unnamed providers, since addressLookup matches by name.
			if(otherApplication(provider.getAddress()) &&
					!TextUtils.isEmpty(provider.getName())) {
				items.add(provider);
				if(provider.getIcon() == null) {
					Log.d(GDUtilHelpers.LOGTAG, "Icon for " +
							provider.getName() + " is NULL");
				}
				else {
					Log.d(GDUtilHelpers.LOGTAG, "Icon for " +
							provider.getName() + " is not NULL");
				}
				
			}
		}
		return items;
	}

	/**
	 * Looks up service addresses for specified application
	 * 
	 * @param appName
	 *            The name of the application to lookup addresses
	 * @return The address of the service for the specified application name
	 * @throws NoSuchElementException
	 *            if the name is empty or wasnt recognized
	 */
	public String addressLookup(String appName) {
		// A null or empty name, or no providers, falls through to the exception. Names match
		// exactly, and the first match wins.
		if (!TextUtils.isEmpty(appName) && appDetails != null) { 
			for (GDServiceProvider provider : appDetails) {
				if (appName.equals(provider.getName())) {	
					return provider.getAddress();
				}
			}
		}
		// The exception message is the name as given, which may be null.
		throw new NoSuchElementException(appName);
	}
	
	/**
	 * Checks the application of the specified sender to determine if it is different from this one.
	 * 
	 * @param senderId
	 * 			  Sender id to be checked
	 * @return true if senderId is not from this application, false if senderId
	 *         is from this application
	 */
	private boolean otherApplication(String senderId) {
		// get identifier of this application
		// if senderId is different that this app
		// return true, otherwise return false
		return !appPackageName.equalsIgnoreCase(senderId);
	}
 }
