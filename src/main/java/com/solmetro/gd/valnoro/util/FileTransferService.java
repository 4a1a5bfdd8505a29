package com.solmetro.gd.valnoro.util;

import android.content.Context;
import android.text.TextUtils;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;

import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Vector;

/**
 * The twin of SendEmailService for the transfer-file service:
 *   - provide a list of other applications, which support the Transfer File service.
 *   - it can lookup addresses for a specific application name.
 */
public class FileTransferService {
	private Vector<GDServiceProvider> appDetails = null;
	String appPackageName = null;

	public FileTransferService(Context context) {
		if ( context == null ) {
			throw new IllegalArgumentException( "cannot handle null context!");
		}
		appDetails = GDAndroid.getInstance().getServiceProvidersFor(GDUtilHelpers.SERVICENAME, GDUtilHelpers.VERSION, GDServiceType.GD_SERVICE_TYPE_APPLICATION);
		appPackageName = context.getPackageName();
	}

	public List<GDServiceProvider> getList() {
		List<GDServiceProvider> items = new ArrayList<GDServiceProvider>();
		appDetails = GDAndroid.getInstance().getServiceProvidersFor(GDUtilHelpers.SERVICENAME, GDUtilHelpers.VERSION, GDServiceType.GD_SERVICE_TYPE_APPLICATION);
		for (GDServiceProvider provider : appDetails) {
			if (!appPackageName.equalsIgnoreCase(provider.getAddress()) && !TextUtils.isEmpty(provider.getName())) {
				items.add(provider);
			}
		}
		return items;
	}

	public String addressLookup(String appName) {
		if (!TextUtils.isEmpty(appName) && appDetails != null) {
			for (GDServiceProvider provider : appDetails) {
				if (appName.equals(provider.getName())) {
					return provider.getAddress();
				}
			}
		}
		throw new NoSuchElementException(appName);
	}
}
