package com.solmetro.valnoro.events;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Tells its listeners when the device gets or loses a data connection (registered for
 * ConnectivityManager.CONNECTIVITY_ACTION by the screens that listen).
 */
public class NetworkStateReceiver extends BroadcastReceiver
{
	protected List<NetworkStateReceiverListener> listeners = new ArrayList<>();
	protected Boolean connected = null;

	@Override
	public void onReceive(Context context, Intent intent)
	{
		ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connManager.getActiveNetworkInfo();
		Boolean isConnected = info != null && info.isConnected() ? Boolean.TRUE : Boolean.FALSE;
		// Only a change is told, so repeated broadcasts of one state reach the listeners once.
		if (isConnected != connected)
		{
			connected = isConnected;
			for (NetworkStateReceiverListener listener : listeners)
				notifyState(listener);
		}
	}

	private void notifyState(NetworkStateReceiverListener listener)
	{
		if (connected == null || listener == null)
			return;
		if (connected)
			listener.networkAvailable();
		else
			listener.networkUnavailable();
	}

	public void addListener(NetworkStateReceiverListener listener)
	{
		listeners.add(listener);
		notifyState(listener);
	}

	public interface NetworkStateReceiverListener
	{
		void networkAvailable();

		void networkUnavailable();
	}
}
