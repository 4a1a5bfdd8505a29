/*
 * Runs a single shared controller that starts and stops the MDMProvider service, keeps the
 * provider listener, the private key and an optional foreground notification, and passes on
 * device-ID and compliance events. Device IDs arrive asynchronously through onDeviceID, and two
 * pending flags decide whether an ID feeds key-pair and certificate creation, goes to the provider
 * listener, or both. The package-private getters return the state that initialize stores. shutdown
 * stops the service and zeroes the stored key.
 */
package com.solmetro.gt.MDMProvider;

import android.app.Notification;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.solmetro.gt.MDMCrypto.MDMCrypto;
import com.solmetro.gt.deviceid.BBDDeviceID;
import com.solmetro.gt.deviceid.BBDDeviceIDCallback;
import com.solmetro.gt.ndkproxy.util.GTLog;

import java.util.Arrays;
import java.util.HashMap;

public class MDMProviderControl implements BBDDeviceIDCallback {

    private MDMProviderKeyCreationListener mKeyCreationListener;
    /**
     * Created lazily by getInstance, which is synchronized so that two threads cannot each create
     * an instance.
     */
    private static MDMProviderControl _instance = null;
    private MDMProviderListener mProviderListener;
    private byte[] mPrivateKey;
    /**
     * A value of -1 means no foreground notification was supplied. Only the five-argument
     * initialize sets another value, and on Android O and later the service is started and stopped
     * as a foreground service only when one is set.
     */
    private int mNotificationID = -1;
    private Notification mNotification = null;

    /**
     * Each flag marks a request still waiting for a device ID. If both are set, one ID answers
     * both requests.
     */
    private boolean retrieveKeyPairAndCertRequestPending = false;
    private boolean requestBBDDeviceIDPending = false;

    public static synchronized MDMProviderControl getInstance() {
        if (_instance == null) {
            _instance = new MDMProviderControl();
        }
        return _instance;
    }

    /**
     * Passes the listener a map in which key 0 holds the first key-pair element, key 1 the second
     * and key 2 the certificate. It passes null instead if any part is missing or empty.
     */
    private void processKeyPairAndCert(String deviceId) {
        // generate the key-pair
        byte[][] derKeyPair = MDMCrypto.generateKeyPair();

        // generate the certificate
        byte[] derCert = MDMCrypto.generateSelfSignedCertB64(
                derKeyPair, deviceId);

        // For example, a one-element key-pair array or an empty certificate fails this check, and
        // the listener then receives null.
        if (derKeyPair.length >= 2 && derKeyPair[0] != null && derKeyPair[1] != null &&
                derKeyPair[0].length != 0 && derKeyPair[1].length != 0 && derCert != null && derCert.length != 0) {
            HashMap<Integer, byte[]> keyPairAndCert = new HashMap<>();
            keyPairAndCert.put(0, derKeyPair[0]);
            keyPairAndCert.put(1, derKeyPair[1]);
            keyPairAndCert.put(2, derCert);
            mKeyCreationListener.onKeyPairAndCertCreated(keyPairAndCert);
        } else {
            mKeyCreationListener.onKeyPairAndCertCreated(null);
        }
    }

    /**
     * @param pri              byte array to client side private key
     * @see #initialize(Context, MDMProviderListener, byte[])
     */
    public void initialize(Context context, MDMProviderListener providerListener, byte[] pri, Notification notification, int notificationID) {
        // Stored before delegating so that startMDMService already sees the notification ID.
        mNotificationID = notificationID;
        mNotification = notification;
        initialize(context, providerListener, pri);
    }

    /**
     * @param pri              byte array to client side private key
     * @see MDMProviderListener
     */
    public void initialize(Context context, MDMProviderListener providerListener, byte[] pri) {
        mPrivateKey = pri;
        mProviderListener = providerListener;
        Intent serviceIntent = new Intent(context.getApplicationContext(), MDMProvider.class);
        startMDMService(context, serviceIntent);
    }

    /**
     * Stops the provider service and clears the private key and listener.
     */
    public void shutdown(Context context) {
        Intent serviceIntent = new Intent(context.getApplicationContext(), MDMProvider.class);
        // The service is stopped before the notification ID is reset, because stopMDMService reads
        // that ID to decide whether to call stopService.
        stopMDMService(context, serviceIntent);
        GTLog.DBGPRINTF(16, "MDMProviderControl::shutdown: provider service stopped.");
        if (mNotificationID != -1) {
            mNotificationID = -1;
            mNotification = null;
        }

        // Clear the private key
        if (mPrivateKey != null) {
            // Zeroes the array in place, so any caller still holding the reference from
            // getPrivateKey now sees only zeros.
            Arrays.fill(mPrivateKey, (byte) 0);
            mPrivateKey = null;
        }
        mProviderListener = null;
    }

    /**
     * This notifies listener (if set) that the compliance status has changed.
     */
    public void notifyComplianceChange(ComplianceStatus complianceStatus) {
        GTLog.DBGPRINTF(16, "MDMProviderControl::notifyComplianceChange status is " + complianceStatus.getComplianceStatus() + "\n");

        if (mProviderListener != null) {
            GTLog.DBGPRINTF(16, "MDMProviderControl::notifyComplianceChange status - complianceType : " +
                    complianceStatus.getComplianceType() + "compliance Info : " +
                    complianceStatus.getComplianceInfo() + "\n");
            mProviderListener.onComplianceStateChange(complianceStatus);
        }
    }

    /**
     * Requests to provide Key Pair and Certificate
     *
     * @param keyCreationListener <code>keyCreationListener</code> listener to register
     */
    public void requestCreationKeyPairAndCert(MDMProviderKeyCreationListener keyCreationListener) {

        if (null == keyCreationListener) {
            return;
        }

        mKeyCreationListener = keyCreationListener;
        // The flag is set before the ID is requested so that onDeviceID sends the ID to key
        // generation.
        this.retrieveKeyPairAndCertRequestPending = true;

        // retrieve the deviceID
        BBDDeviceID deviceId = new BBDDeviceID();
        deviceId.getBBDDeviceID(this, false);
    }

    /**
     * Both callbacks only log, and the binder passed to onServiceConnected is not kept.
     */
    ServiceConnection mdmServiceConnection = new ServiceConnection() {
        public void onServiceConnected(ComponentName className, IBinder service) {
            GTLog.DBGPRINTF(16, "MDMProviderControl ServiceConnection::onServiceConnected " + className + "\n");
        }

        public void onServiceDisconnected(ComponentName className) {
            GTLog.DBGPRINTF(16, "MDMProviderControl ServiceConnection::onServiceDisconnected " + className + "\n");
        }
    };

    private void startMDMService(Context context, Intent intent) {
        // On O and later the service is always bound with BIND_AUTO_CREATE and is also started in
        // the foreground only when a notification ID exists. Below O it is started plainly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (mNotificationID != -1) {
                context.getApplicationContext().startForegroundService(intent);
            }
            context.getApplicationContext().bindService(intent, mdmServiceConnection, Context.BIND_AUTO_CREATE);
        } else {
            context.getApplicationContext().startService(intent);
        }
    }

    private void stopMDMService(Context context, Intent intent) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getApplicationContext().unbindService(mdmServiceConnection);
            // Mirrors startMDMService: stopService is called only when the service was
            // foreground-started, and otherwise unbinding alone is used.
            if (mNotificationID != -1) {
                try {
                    context.stopService(intent);
                } catch (IllegalStateException e) {
                    GTLog.DBGPRINTF(12, "MDMProviderControl::stopMDMService", e);
                }
            }
        } else {
            context.stopService(intent);
        }
    }

    @Override
    public void onDeviceID(String id) {
        // The flag is cleared before processing, so a later ID callback does not create a second
        // key pair.
        if (retrieveKeyPairAndCertRequestPending == true) {
            retrieveKeyPairAndCertRequestPending = false;

            processKeyPairAndCert(id);
        }
        if (requestBBDDeviceIDPending == true) {
            requestBBDDeviceIDPending = false;
            if (mProviderListener != null)
                mProviderListener.onDeviceID(id);
        }
    }

    /**
     * The resulting ID goes to the provider listener's onDeviceID, and it is dropped if no
     * listener is set when the ID arrives.
     */
    public void requestBBDDeviceID(boolean isRequestSingle) {
        requestBBDDeviceIDPending = true;
        BBDDeviceID bbdDeviceID = new BBDDeviceID();
        bbdDeviceID.getBBDDeviceID(this, isRequestSingle);
    }

    MDMProviderListener getMDMProviderListener() {
        return mProviderListener;
    }

    Notification getNotification() {
        return mNotification;
    }

    int getNotificationID() {
        return mNotificationID;
    }

    /**
     * Returns the stored array itself, which shutdown later zeroes. It is null before initialize
     * and after shutdown.
     */
    byte[] getPrivateKey() {
        return mPrivateKey;
    }
}
