/*
 * Tracks whether Wi-Fi is connected and whether the OS background data restriction is on, and
 * tells registered listeners when either value changes. onReceive takes the network info from the
 * broadcast, or queries ConnectivityManager if the broadcast has none. It then refreshes the
 * restriction status and notifies listeners only if one of the two values differs from the last
 * one seen. Both values live in static fields shared by every instance and by the static helper
 * methods, while the listener list belongs to each instance.
 */
package com.solmetro.valnoro.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class WifiReceiver extends BroadcastReceiver
{
	protected List<WifiStateReceiverListener> listeners;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		NetworkInfo info = (NetworkInfo) intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
		if (info == null)
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		}

		//check status and update correspondingly
		Boolean isConnected = info != null && info.isConnected() ? Boolean.TRUE : Boolean.FALSE;
		// Saved before the update because updateRestrictBackgroundStatus overwrites the static
		// field; without this copy a change could not be detected.
		Boolean previousRestrictBackgroundStatus = mOsSettingsRestrictBackgroundStatus;
		updateRestrictBackgroundStatus(context);
		// Reference comparison works here because these fields only ever hold null or the
		// Boolean.TRUE and Boolean.FALSE constants. The initial null differs from both, so the
		// first broadcast always notifies.
		if((isConnected != mIsWifiConnected) || (previousRestrictBackgroundStatus != mOsSettingsRestrictBackgroundStatus))
		{
			mIsWifiConnected = isConnected;
			notifyStateToAll();
		}
	}

	private static Boolean mIsWifiConnected = null;
	private static Boolean mOsSettingsRestrictBackgroundStatus = null;

	public static boolean IsWifiConnected(Context context)
	{
		ConnectivityManager connManager;
		connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		// This static check also updates the shared field, so a later onReceive compares against
		// this value and may skip notifying.
		mIsWifiConnected = info != null && info.isConnected() ? Boolean.TRUE : Boolean.FALSE;
		return (mIsWifiConnected == Boolean.TRUE);
	}

	public static boolean IsOsSettingsRestrictBackgroundStatus(Context context)
	{
		if(mOsSettingsRestrictBackgroundStatus == null)
		{
			updateRestrictBackgroundStatus(context);
		}
		return mOsSettingsRestrictBackgroundStatus == Boolean.TRUE;
	}

	private static void updateRestrictBackgroundStatus(Context context)
	{
		// Before Android N there is no Data Saver restriction, so the status is treated as off.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.N)
		{
			mOsSettingsRestrictBackgroundStatus = Boolean.FALSE; // no data saver mode
		}
		else
		{
			ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			mOsSettingsRestrictBackgroundStatus = connManager.getRestrictBackgroundStatus() == ConnectivityManager.RESTRICT_BACKGROUND_STATUS_ENABLED ? Boolean.TRUE : Boolean.FALSE;
		}
	}

	private void notifyStateToAll()
	{
		if (listeners != null)
		{
			for(WifiStateReceiverListener listener : listeners)
				notifyState(listener);
		}
	}

	private void notifyState(WifiStateReceiverListener listener)
	{
		// Nothing is sent until the Wi-Fi state has been set by onReceive or IsWifiConnected. A
		// still-null restriction status is reported as false.
		if((mIsWifiConnected != null) && (listener != null))
		{
			listener.WifiStateChanged(mIsWifiConnected, mOsSettingsRestrictBackgroundStatus != null ? mOsSettingsRestrictBackgroundStatus : Boolean.FALSE);
		}
	}

	public void addListener(WifiStateReceiverListener listener)
	{
		if (listeners == null)
			listeners = new ArrayList<>();
		listeners.add(listener);
		// The new listener gets the current state immediately instead of waiting for the next
		// change.
		notifyState(listener);
	}

	public void removeListener(WifiStateReceiverListener listener)
	{
		if (listeners != null)
			listeners.remove(listener);
	}

	public interface WifiStateReceiverListener
	{
		void WifiStateChanged(boolean isWifiOn, boolean restrictBackgroundWiFi);
	}
}
