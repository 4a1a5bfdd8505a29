/*
 * Tracks whether the device can reach the active account's server and turns changes into
 * network-available and network-unavailable events. A probe opens a TCP connection to the server
 * URL's host and port, through GDSocket when the GDUtils checks select it and a plain Socket
 * otherwise, and reuses one cached resolved address. checkAndUpdateReachability runs the probe on
 * a new thread and stores the outcome through setServerReachable. isDataNetworkAvailable later
 * reads that stored value without probing. The work-offline flag, and the app-init flag unless
 * ignored, make the data network checks report false.
 */
package com.solmetro.valnoro.watchdoxapi.communication;

import android.accounts.Account;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.solmetro.gd.net.GDSocket;
import com.solmetro.valnoro.authenticator.ValnoRoAccountManager;
import com.solmetro.valnoro.events.ValnoRoAppEvents;
import com.solmetro.valnoro.events.ValnoRoEventManager;
import com.solmetro.valnoro.watchdoxapi.utils.ParameterVerifier;
import com.valnoro.good.GDUtils;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Process-wide reachability state held in statics. The three flags are atomic. mServerReachable is
 * updated under the class lock, and mServerSocketAddr and mServerUrl under their own lock, so an
 * address lookup in the background probe thread never holds up setServerReachable.
 */
public class NetworkHelper {
	/**
	 * Delay in milliseconds before setWorkOfflineForAShortPeriod switches work offline back off:
	 * 60000 ms is one minute.
	 */
	public final static int OFFLINE_TIME = 60000;
	/**
	 * Starts true, so before any probe a connected network counts as reachable. It is read without
	 * the lock, and volatile makes each write visible to other threads.
	 */
	private static volatile boolean mServerReachable = true;
	/**
	 * Total attempts per background probe, not extra retries. With 3, a failing probe runs with
	 * counts 3, 2 and 1, then stops because 1 > 1 is false.
	 */
	private static final int MAX_RETRIES = 3;

	private static InetSocketAddress mServerSocketAddr;
	/**
	 * The URL that mServerSocketAddr was built from, compared case-insensitively so a change of
	 * server rebuilds the address.
	 */
	private static String mServerUrl = null;
	private static final Object sServerAddrLock = new Object();

	private static AtomicBoolean sIsWorkOffline = new AtomicBoolean(false);
	private static AtomicBoolean sIsAccountInvalidGrant = new AtomicBoolean(false);
	private static AtomicBoolean sIsAppInit = new AtomicBoolean(false);
	
	public static boolean isAccountInvalidGrant() {
		return sIsAccountInvalidGrant.get();
	}
	
	public static void setIsAccountInvalidGrant(boolean isInvalidGrant){
		sIsAccountInvalidGrant.set(isInvalidGrant);
	}

	public static boolean isAppInit() {
		return sIsAppInit.get();
	}

	public static void setIsAppInit(boolean isAppInit){
		sIsAppInit.set(isAppInit);
	}

	public static boolean isDataNetworkAvailable(Context context) {
		return isDataNetworkAvailable(context, false);
	}

	public static boolean isDataNetworkAvailable(Context context, boolean ignoreIsAppInit) {
		//check work offline state
		if (isWorkOffline(ignoreIsAppInit)) {
			return false;
		}
		ParameterVerifier.verifyNotNull(context, "Context cannot be null");
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		NetworkInfo info = connectivityManager.getActiveNetworkInfo();
		// A connected or connecting network still gives false if the last probe stored
		// unreachable.
		if (info == null || !info.isConnectedOrConnecting()) {
			return false;
		} else{
			return mServerReachable;
		}
	}

	public static void setWorkOffline(Context context, boolean isWorkOffline) {
		// Acts only on a change, so repeating the same value sends no event and starts no probe.
		if (sIsWorkOffline.get() != isWorkOffline) {
			sIsWorkOffline.getAndSet(isWorkOffline);
			if (sIsWorkOffline.get()) {
				setServerReachable(context, false);
			} else {
				// Coming back online does not mark the server reachable directly. The available
				// event comes only after the background probe connects.
				checkAndUpdateReachability(context);
			}
		}
	}
	
	public static void setWorkOfflineForAShortPeriod(final Context context){
		setWorkOffline(context, true);
		// Each call starts its own Timer. After OFFLINE_TIME it turns work offline off, which in
		// turn starts a probe.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				setWorkOffline(context, false);
			}
		}, OFFLINE_TIME);
	}

	public static boolean isWorkOffline() {
		return isWorkOffline(false);
	}

	public static boolean isWorkOffline(boolean ignoreIsAppInit) {
		// Example: explicit offline false and app init true gives true, or false when
		// ignoreIsAppInit is true.
		return sIsWorkOffline.get() || (!ignoreIsAppInit && sIsAppInit.get());
	}

	public static void setServerReachable(Context context, boolean reachable) {
		boolean changed;
		// Reading, storing and comparing under the class lock lets only one caller see a given
		// transition. Events are sent after the lock is released.
		synchronized (NetworkHelper.class) {
			boolean lastReachability = mServerReachable;
			// While work offline is on, the stored value stays false whatever the caller passes.
			mServerReachable = reachable && !sIsWorkOffline.get();
			changed = mServerReachable != lastReachability;
		}
		if (changed) {
			// The event is picked from the requested value, not from the stored one.
			if (!reachable) {
				ValnoRoEventManager.getInstance().notifyEvent(
						context, ValnoRoAppEvents.VALNORO_EVENT_NETWORK_UNAVAILABLE, null);
			} else {
				ValnoRoEventManager.getInstance().notifyEvent(
						context,
						ValnoRoAppEvents.VALNORO_EVENT_NETWORK_AVAILABLE,
						null);
			}
		}
	}

	private static void checkAndUpdateServerReachablity(Context context,
			int retryCount) {
		Account ac = ValnoRoAccountManager.getActiveAccount(context);
		if (ac != null) {
			String url = ValnoRoAccountManager.getServerURL(context, ac);
			
			// A null or empty server URL counts as reachable.
			if(url!=null && !TextUtils.isEmpty(url)){
				try {
					int port;
					boolean socketConnection = true;
					URL serverAddress = new URL(url);
					port = serverAddress.getPort();
					// getPort returns -1 when the URL names no port, so the scheme's default is
					// used, e.g. 443 for https.
					if (port == -1) {
						port = serverAddress.getDefaultPort();
					}
					String host = serverAddress.getHost();
					InetSocketAddress socketAddr;
					// Building the InetSocketAddress resolves the host name, and this happens
					// inside the lock. The connects below use the local copy outside it.
					synchronized (sServerAddrLock) {
					
					if (mServerSocketAddr == null || mServerSocketAddr.isUnresolved() || 
							(mServerSocketAddr.getAddress() != null && mServerSocketAddr.getAddress().getHostAddress().contains("0.0.0.0")) 
								|| (!TextUtils.isEmpty(mServerUrl) && !url.equalsIgnoreCase(mServerUrl))
							) {
						mServerSocketAddr = new InetSocketAddress(host, port);
						mServerUrl = url;
					}
					socketAddr = mServerSocketAddr;
					}
			 			// This connect uses a 2000 ms timeout. An IOException caused by
			 			// UnsupportedOperationException clears socketConnection so the plain
			 			// Socket below is tried. Any other IOException goes to the outer catch.
			 			if(GDUtils.isBlackBerryDynamicsApp(context) && !GDUtils.isBlackBerryDynamicsAppOnLocalEnv(context)) {
						try {					 
								Socket clientSocket = new GDSocket();
							 	clientSocket.connect(socketAddr, 2000);
								clientSocket.close();
							}
							catch(IOException e){
								if (e.getCause() instanceof UnsupportedOperationException)
									socketConnection = false;
								else
									throw e;
							}
					}			
					
					// Skipped after a successful GDSocket connect.
					if (!GDUtils.isBlackBerryDynamicsApp(context) || !socketConnection || GDUtils.isBlackBerryDynamicsAppOnLocalEnv(context)) {
						Socket clientSocket = new Socket();
						clientSocket.connect(socketAddr, 2000);
						clientSocket.close();
					}				
					NetworkHelper.setServerReachable(context, true);
				} catch (Exception e) {
					// Any failure, including a malformed URL or a timeout, stores unreachable
					// before the next attempt. Only the first true-to-false change sends an event.
					NetworkHelper.setServerReachable(context, false);
					if (retryCount > 1) {
						NetworkHelper.checkAndUpdateServerReachablity(context,
								retryCount - 1);
					}
				}
			} else{
				NetworkHelper.setServerReachable(context, true);
			}
		} else {
			// With no active account, reachability is forced true without sending the available
			// event.
			synchronized (NetworkHelper.class) {
				mServerReachable = true;
			}
		}
	}

	public static void checkAndUpdateReachability(Context context) {
		// The application context is captured so the thread does not keep the caller's context.
		final Context applicationContext = context.getApplicationContext();

		// Returns at once. The result arrives through setServerReachable and its events.
		new Thread(new Runnable() {
			@Override
			public void run() {
				NetworkHelper.checkAndUpdateServerReachablity(
						applicationContext, MAX_RETRIES);
			}
		}).start();
	}

	/**
	 * Blocking check that returns a fresh probe result without changing the stored reachability or
	 * sending events. No active account counts as reachable.
	 */
	public static boolean isServerReachable(Context context) {
		Account activeAccount = ValnoRoAccountManager
				.getActiveAccount(context);
		if (activeAccount != null) {
			String url = ValnoRoAccountManager.getServerURL(context,
					activeAccount);
			return isServerReachable(url, context);
		} else {
			return true;
		}
	}

	public static boolean isServerReachable(String url, Context context) {
		// Starts true, so a null or empty URL reports reachable. This shares the cached address
		// with the background probe, so a different URL here replaces it there too.
		boolean result = true;
				
		if(url!=null && !TextUtils.isEmpty(url)){
			try {
				boolean socketConnection = true;
				URL serverAddress = new URL(url);
				int port = serverAddress.getPort();
				if (port == -1) {
					port = serverAddress.getDefaultPort();
				}
				String host = serverAddress.getHost();
				InetSocketAddress socketAddr;
				synchronized (sServerAddrLock) {
				
				if (mServerSocketAddr == null || mServerSocketAddr.isUnresolved() || 
						(mServerSocketAddr.getAddress() != null && mServerSocketAddr.getAddress().getHostAddress().contains("0.0.0.0")) 
							|| (!TextUtils.isEmpty(mServerUrl) && !url.equalsIgnoreCase(mServerUrl))
						) {
					mServerSocketAddr = new InetSocketAddress(host, port);
					mServerUrl = url;
				}
				socketAddr = mServerSocketAddr;
				}

		 			if(GDUtils.isBlackBerryDynamicsApp(context) && !GDUtils.isBlackBerryDynamicsAppOnLocalEnv(context)) {
 						try {		
							Socket clientSocket = new GDSocket();
							clientSocket.connect(socketAddr, 2000);
							clientSocket.close();
						}
						catch(IOException e){
							if (e.getCause() instanceof UnsupportedOperationException)
								socketConnection = false;
							else
								throw e;
						}
				}			
				
				if (!GDUtils.isBlackBerryDynamicsApp(context) || !socketConnection || GDUtils.isBlackBerryDynamicsAppOnLocalEnv(context)) {
					Socket clientSocket = new Socket();
					clientSocket.connect(socketAddr, 2000);
					clientSocket.close();
				}				
			} catch (Exception e) {
				// Any exception, including a connect timeout after 2000 ms, reports unreachable.
				// There is no retry here.
				result = false;
			}
		}
		return result;
	}

	/**
	 * Clears only the invalid-grant and work-offline flags. App init and the stored reachability
	 * stay as they are, and no probe or event runs.
	 */
	public static void resetState() {
		sIsAccountInvalidGrant.set(false);
		sIsWorkOffline.set(false);
	}
}
