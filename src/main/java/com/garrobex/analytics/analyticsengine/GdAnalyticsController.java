/*
 * Keeps one process-wide controller that turns container state broadcasts, entitlement lookups and
 * push channel events into shared flags, and answers from those flags whether later network tasks
 * may run. Broadcast handling, entitlement callbacks and push events are posted to a single-thread
 * scheduled executor, so those handlers change the flags one at a time in the order they were
 * submitted. Entitlements resolve in two steps: the geo entitlement is asked for first; if it is
 * granted, analytics counts as entitled too and server details are fetched at once, and if not,
 * the analytics entitlement is asked for and its callback decides. Fetching server details sets
 * serverDetailsReceived and the base URLs, and the is...Possible methods combine that flag with
 * authorization, network state and entitlement flags. Getters for config values load the
 * application config lazily when their field is blank, and the push channel is connected with
 * retries and a token timeout.
 */
package com.garrobex.analytics.analyticsengine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;

import com.garrobex.bis.core.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;
import com.garrobex.bis.core.aqdzk;
import com.garrobex.bis.core.pmoiy;
import com.solmetro.gd.GDAndroidAPI;
import com.solmetro.gd.GDAppResultCode;
import com.solmetro.gd.GDAppServer;
import com.solmetro.gd.GDEntitlementVersionsRequestCallback;
import com.solmetro.gd.GDServiceProvider;
import com.solmetro.gd.GDServiceType;
import com.solmetro.gd.GDVersion;
import com.solmetro.gd.containerstate.ContainerState;
import com.solmetro.gd.error.GDNotAuthorizedError;
import com.solmetro.gd.net.GDConnectivityManager;
import com.solmetro.gd.npgvd.hzzdh;
import com.solmetro.gd.push.PushChannel;
import com.solmetro.gd.utility.DynamicsSharedUserID;
import com.solmetro.gd.zwn.mjbm;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as a broadcast receiver for container state actions and also implements pmoiy; it is
 * built once as an eager singleton through the private constructor.
 */
public class GdAnalyticsController  extends BroadcastReceiver implements pmoiy {

    /**
     * Field initializers and the instance initializer block run in textual order before the
     * constructor body, so the executor, callbacks and geoEntitlementCallback already exist when
     * gdApi, sharedUserIdProvider and containerState are assigned.
     */
    private static final GdAnalyticsController instance = new GdAnalyticsController();
    /**
     * The class object, not a string, is passed as the tag to every logging call in this class.
     */
    final Class logTag = com.garrobex.analytics.analyticsengine.GdAnalyticsController.class;
    final GDAndroidAPI gdApi;
    private final DynamicsSharedUserID sharedUserIdProvider;
    private final ContainerState containerState;
    /**
     * Stays null until setNetworkState is called; isInternetConnected treats null as not
     * connected.
     */
    private com.solmetro.gd.oqpvt.yfdke networkState;
    /**
     * Set to true on the first AUTHORIZED broadcast, or on a LOCKED broadcast with reason
     * GDErrorBlocked; no code shown here ever sets it back to false.
     */
    private boolean containerAuthorized;
    /**
     * Becomes true the first time the application config is non-empty, and is never cleared here;
     * isThreatResetPossible requires it.
     */
    private boolean eidInfrastructureReceived = false;
    /**
     * Starts as true, so isAnyEntitlementEnabled returns true until an entitlement response or
     * loadEntitlementStatus replaces the value.
     */
    private boolean geoLocationEntitled = true;
    private boolean analyticsEntitled = true;
    private String enterpriseId = null;
    private String containerId = null;
    private String ecoId = null;
    private String userGuid = null;
    private String uemTenantId = null;
    private String deviceId = null;
    private String dynamicsSharedUserId = null;
    private boolean enterpriseIdActivated = false;
    /**
     * Boxed flag, read through booleanValue; it marks that the first geo entitlement response has
     * been handled, so later responses take the toggle branch.
     */
    private Boolean geoEntitlementReceived = false;
    /**
     * Set by the first analytics response or by a granted geo response; isEntitlementReady needs
     * it set.
     */
    private Boolean entitlementReceived = false;
    private boolean serverDetailsReceived = false;
    private pmoiy.hbfhc statusListener;
    /**
     * Set when a LOCKED broadcast carries GDErrorBlocked and cleared on AUTHORIZED, where the
     * earlier value decides whether the geo entitlement is fetched again.
     */
    private boolean blocked;
    private boolean customServerSet = false;
    private boolean includeContainer = false;
    /**
     * A single worker thread makes posted tasks run one after another; ensureExecutorRunning swaps
     * in a new executor once this one has terminated.
     */
    private ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();

    /**
     * <p>
     *     Listener for the Analytics Entitlement updates from GetEntitlementVersions API.
     * </p>
     */
    private final GDEntitlementVersionsRequestCallback analyticsEntitlementCallback = new GDEntitlementVersionsRequestCallback() {

        // Runs on the thread the GD API uses for the callback, and hands the work to the executor
        // so it runs in order with the broadcast handlers.
        @Override
        public void onReceivedEntitlementVersions(final int requestId, final int result,
                                                  final List<GDVersion> versions) {

            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Callback for Analytics Entitlement Received.");
            // A result of 0 is handled as success; any other result only logs and keeps the
            // current analyticsEntitled value.
            if (result == 0) {

                ensureExecutorRunning();
                executor.execute(new Runnable() {

                    @Override
                    public void run() {
                            BISPreUnlockStorageManager bisPreUnlockStorageManager = com.garrobex.bis.core.yfdke.sbesx();
                            // The stored status is read before this response changes any flag, so
                            // it can be compared with the new combined status below.
                            boolean analyticsStatusOld = bisPreUnlockStorageManager.jwxax("AnalyticsEntitlementStatus");

                            // Any non-empty versions list means entitled and an empty list means
                            // not entitled; the version values themselves are not checked.
                            analyticsEntitled = ( !versions.isEmpty() == true) ? true : false;
                            com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Received Analytics Entitlement - isAnalyticsEntitlementEnabled: " + analyticsEntitled);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, String.format("Analytics Entitlement Status : %s.", isAnyEntitlementEnabled()));

                        // The first response is always stored and acted on; after that, a response
                        // acts only when the combined analytics-or-geo status differs from the
                        // stored one.
                        if (true != entitlementReceived.booleanValue()) {

                            entitlementReceived = Boolean.valueOf(true);
                            // The combined value is stored, so a geo grant keeps the stored status
                            // true even when analytics itself is not entitled.
                            bisPreUnlockStorageManager.dbjc("AnalyticsEntitlementStatus",
                                    (analyticsEntitled || geoLocationEntitled) ? true : false);
                            // When entitled, server details are fetched with listener
                            // notification; when not entitled, the listener gets jwxax straight
                            // away, because no fetch will notify it.
                            if (analyticsEntitled)
                                fetchServerDetails(true);
                            else {
                                if (statusListener != null) {
                                    statusListener.jwxax();
                                }
                            }
                        } else if (analyticsStatusOld != isAnyEntitlementEnabled()
                                .booleanValue()) {
                            com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Analytics Entitlement status toggled.");
                            bisPreUnlockStorageManager.dbjc("AnalyticsEntitlementStatus",
                                    (analyticsEntitled || geoLocationEntitled) ? true : false);
                            if (analyticsEntitled)
                                fetchServerDetails(true);
                            else {
                                if (statusListener != null) {
                                    statusListener.jwxax();
                                }
                            }
                        } else {
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "No change in Analytics Entitlement status.");
                        }
                    }
                });

            } else {
                com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "Analytics Entitlements failed to complete, preserving Analytics Entitlement status: " + analyticsEntitled);
            }
        }
    };
    /**
     * Handle for the 60-second token timeout scheduled in connectPushChannel; cancelTokenTimeout
     * cancels it once a token or an error arrives.
     */
    private ScheduledFuture tokenTimeoutTask;
    boolean tokenPending;
    /**
     * Keeps connectPushChannel from registering pushReceiver twice; it is cleared wherever the
     * receiver is unregistered.
     */
    boolean pushReceiverRegistered;
    /**
     * Holds the last token from an open event; closing, an error or closePushChannel set it to an
     * empty string rather than null.
     */
    String pushToken;
    pmoiy.yfdke pushListener;
    PushChannel pushChannel;

    @Override
    public void onReceive(final Context context, final Intent intent) {

        // A null intent or a null action is ignored, and nothing is submitted.
        if (intent != null) {
            final String action = intent.getAction();
            if (action != null) {
                ensureExecutorRunning();
                executor.execute(new Runnable() {
                    @Override
                    public void run() {

                        com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "Analytics Received a GD Event.");
                        switch (action) {
                            case "com.solmetro.gd.WIPED":
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: Wiped");
                                com.solmetro.gd.whhmi.hbfhc.wxau().qkduk();
                                break;
                            // A config update reloads the ids and can fire the EID activation
                            // steps in loadApplicationConfig.
                            case "com.solmetro.gd.UPDATE_CONFIG":
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: Config Update");
                                loadApplicationConfig();
                                break;
                            // Server details are fetched again only when an entitlement has been
                            // received and one is enabled; passing false keeps the listener from
                            // being told again.
                            case "com.solmetro.gd.UPDATE_SERVICES":
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: Service Update");
                                if (isEntitlementReady()) {
                                    fetchServerDetails(false);
                                }
                                break;
                            // Policy updates are only logged.
                            case "com.solmetro.gd.UPDATE_POLICY":
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: Policy Update");
                                break;
                            // This action is in the filter only after reregisterAppStateReceiver;
                            // registerAppStateReceiver leaves it out.
                            case "com.solmetro.gd.UPDATE_ENTITLEMENTS":
                                fetchGeoLocationEntitlement();
                                break;
                            case "com.solmetro.gd.AUTHORIZED":
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: State Changed - Authorized");
                                // The old blocked value is saved before it is cleared, so an
                                // unblock can still trigger a new geo entitlement fetch below.
                                boolean isBlocked = blocked;
                                blocked = false;
                                // The first authorization marks the container authorized and calls
                                // wxau on the listener; each later one calls dbjc, then jwxax if
                                // entitlements are ready.
                                if (true != containerAuthorized) {
                                    containerAuthorized = true;
                                    com.garrobex.bis.core.yfdke.wpejt().dbjc();
                                    if (statusListener != null) {
                                        statusListener.wxau();
                                    }
                                } else {
                                    if (statusListener != null) {
                                        statusListener.dbjc();
                                    }
                                    if (isEntitlementReady())
                                        if (statusListener != null) {
                                            statusListener.jwxax();
                                        }
                                    if (isBlocked) {
                                        fetchGeoLocationEntitlement();
                                        com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Application gets Unblocked.");
                                    }
                                    // The rutan manager's qkduk runs only when its dbjc check for
                                    // "SDERequest" returns false.
                                    if (true != com.solmetro.gd.rutan.hbfhc.tlske().dbjc("SDERequest"))
                                        com.solmetro.gd.rutan.hbfhc.tlske().qkduk();
                                }
                                break;
                            case "com.solmetro.gd.LOCKED":
                                Bundle bundleExtra = intent.getExtras();
                                if (bundleExtra != null) {
                                    // The extra is cast to GDAppResultCode, and a missing reason
                                    // is logged as GDErrorNone.
                                    GDAppResultCode lockReason = (GDAppResultCode) bundleExtra.get("com.solmetro.gd.LOCKED");
                                    com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: State Changed - Locked, Reason - " + ((lockReason == null) ? "GDErrorNone" : lockReason));
                                    if (lockReason != null && lockReason.equals(GDAppResultCode.GDErrorBlocked)) {

                                        com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Application gets Blocked.");
                                        blocked = true;
                                        // The check is the same storage call that
                                        // loadEntitlementStatus uses to decide whether to read a
                                        // stored value; a false result counts as not entitled.
                                        boolean isAnalyticsNotEntitled = (true == com.garrobex.bis.core.yfdke.sbesx().dbjc("BISEntitlementStatus")) ? false : true;
                                        // A block that arrives before any authorization, with that
                                        // stored status present, is treated as a first unlock; the
                                        // break then skips the manager step after the switch.
                                        if (true != isContainerAuthorized() && !isAnalyticsNotEntitled) {
                                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Container is unlocked once in Blocked state.");
                                            containerAuthorized = true;
                                            com.garrobex.bis.core.yfdke.wpejt().dbjc();
                                            if (statusListener != null) {
                                                statusListener.wxau();
                                            }
                                            break;
                                        }
                                    }
                                } else {
                                    com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received GD Notification: State Changed - Locked, Reason - GDErrorNone");
                                }

                                // For every other lock, the manager's dbjc(false) is called only
                                // when jcpqe() is true and its "SDERequest" check is false.
                                com.solmetro.gd.rutan.hbfhc sdeManager = com.solmetro.gd.rutan.hbfhc.tlske();
                                if (sdeManager.jcpqe() && true != sdeManager.dbjc("SDERequest"))
                                    sdeManager.dbjc(false);
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
        }
    };
    private hzzdh callbackHandler = new hzzdh();
    /**
     * Assigned in the instance initializer block near the end of the class, before the constructor
     * body runs.
     */
    private GDEntitlementVersionsRequestCallback geoEntitlementCallback;
    /**
     * Registered only while a push connect is in progress; it handles channel events on the shared
     * executor.
     */
    final BroadcastReceiver pushReceiver = new BroadcastReceiver() {

        @Override

        public void onReceive(final Context context, final Intent pushChannelIntent) {
            ensureExecutorRunning();
            executor.execute(new Runnable() {
                @Override
                public void run() {


                    String message;
                    int errorCode;
                    // The switch uses the event type's ordinal: 1 opened, 2 closed, 3 error, 4
                    // message, 5 ping failed; any other ordinal does nothing.
                    switch (PushChannel.getEventType(pushChannelIntent).ordinal()) {
                        case 1:
                            // channel opened
                            gdApi.unregisterReceiver(pushReceiver);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Unregistered push channel receiver");
                            pushReceiverRegistered = false;
                            String token = PushChannel.getToken(pushChannelIntent);
                            // Clearing the pending flag and cancelling the timer here stops
                            // onPushChannelTimeout from reporting a failure after a token has
                            // arrived.
                            tokenPending = false;
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Token obtained. Cancelling Token Timer.");
                            cancelTokenTimeout();

                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Push Channel is Open.");
                            com.solmetro.gd.kloes.ehnkx.jwxax(logTag, "Push Token: " + token);
                            pushToken = token;
                            //notify the user of the push channel opened event
                            if (pushListener != null) {
                                ((hzzdh) pushListener).dbjc(token);
                            }
                            break;
                        case 2:
                            // channel closed
                            token = PushChannel.getToken(pushChannelIntent);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Push Channel is Closed.");
                            com.solmetro.gd.kloes.ehnkx.jwxax(logTag, "Push Token when channel is Closed: " + token);
                            pushToken = "";
                            break;
                        case 3:
                            // channel error
                            gdApi.unregisterReceiver(pushReceiver);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Unregistered push channel receiver");
                            pushReceiverRegistered = false;
                            // The error code defaults to 0 when the intent has none, and it is
                            // passed on to the listener's qkduk.
                            errorCode = PushChannel.getErrorCode(pushChannelIntent, 0);
                            pushToken = "";
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Unable to obtain Token. Cancelling Token Timer.");
                            cancelTokenTimeout();
                            tokenPending = false;
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Received Push Channel Error with Code: " + errorCode);
                            if (pushListener != null)
                                ((hzzdh) pushListener).qkduk(errorCode);
                            break;
                        case 4:
                            // message received
                            message = PushChannel.getMessage(pushChannelIntent);

                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Message received from Push Channel: " + message);
                            break;


                        case 5:
                            // ping failed
                            errorCode = PushChannel.getPingFailCode(pushChannelIntent, 0);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Ping to Push Channel failed with Error Code: " + errorCode);
                            break;
                    }
                }
            });
        }

    };

    /**
     * Runs on the calling thread when called from a getter, and on the executor when called from
     * broadcasts or fetchServerDetails.
     */
    private void loadApplicationConfig() {

        Map<String, Object> config = gdApi.getApplicationConfig();

        // A null or empty config leaves every cached id unchanged.
        if (config != null && true != config.isEmpty()) {

            enterpriseId = (String) config.get("enterpriseId");
            containerId = (String) config.get("containerId");
            // A missing key sets the field to null, so the matching getter tries the load again on
            // its next call.
            deviceId = (String) config.get("bbd.device.id");
            // The config is read a second time for the activation flag; the first non-empty read
            // also sets eidInfrastructureReceived.
            Map<String, Object> latestConfig = gdApi.getApplicationConfig();
            if (latestConfig != null && !latestConfig.isEmpty()) {

                if(!eidInfrastructureReceived) {
                    eidInfrastructureReceived = true;
                }
                boolean isActivated = (Boolean) latestConfig.get("enterpriseIdActivated");
                boolean isActivatedOld;
                // The old value is read and the new one written under the instance lock, so only
                // one caller sees the false-to-true change.
                synchronized (this) {
                    isActivatedOld = enterpriseIdActivated;
                    enterpriseIdActivated = isActivated;
                }
                // Only the change from not activated to activated triggers the steps: false then
                // true runs them, true then true does nothing.
                if (!isActivatedOld && isActivated) {
                    com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "EID Infrastructure Activated.");
                    // The WAN IP task starts only if every condition in isWanIpTaskPossible holds;
                    // after that, the rutan manager's liflu and the listener's ztwf run.
                    if (isWanIpTaskPossible()) {
                        com.solmetro.gd.idl.hbfhc.pqq().glwwi();
                    }
                    com.solmetro.gd.rutan.hbfhc.tlske().liflu();
                    if (statusListener != null) {
                        ((com.solmetro.gd.ujgjo.yfdke.ooowe) statusListener).ztwf();
                    }
                }
            }
            String extraInfo = (String) config.get("extraInfo");
            // The JSON is parsed only when the whhmi check on extraInfo returns false.
            if (true != com.solmetro.gd.whhmi.yfdke.qkduk(extraInfo))
            {
                try
                {
                    JSONObject jo = new JSONObject(extraInfo);
                    if (jo.length() > 0)
                    {
                        // optString with a null fallback stores null for a missing key, which
                        // sends later getter calls back to the config.
                        ecoId = jo.optString("eEcoID", null);
                        userGuid = jo.optString("userGuid", null);
                        uemTenantId = jo.optString("uemTenantID", null);
                    }
                }
                catch (JSONException e)
                {
                    // A parse failure is logged, and the three ids keep their earlier values.
                    com.solmetro.gd.kloes.hbfhc.qkduk(logTag, "Unable to read GD application config extra info JSON: " + e.getLocalizedMessage());
                }
            }

        }
    }

    /**
     * Called when the 60-second task scheduled in connectPushChannel fires; it unregisters the
     * receiver, disconnects any channel and reports code 1015 to the listener.
     */
    void onPushChannelTimeout() {
        com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "Push Channel Timeout");
        gdApi.unregisterReceiver(pushReceiver);
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Unregistered push channel receiver");
        pushReceiverRegistered = false;
        PushChannel pc = pushChannel;
        if (pc != null) {
            pc.disconnect();
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Disconnecting Push Channel");
        }
        pmoiy.yfdke listener = pushListener;
        if (listener != null) {
            ((hzzdh) listener).qkduk(1015);
        }
    }

    private void cancelTokenTimeout() {

        if (tokenTimeoutTask != null) {
            // cancel(false) does not interrupt a running task, and it returns false if the task
            // has already run or was cancelled.
            if (tokenTimeoutTask.cancel(false)) {
                com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "Token time out task cancelled");
            } else {
                com.solmetro.gd.kloes.ehnkx.wxau(logTag, "Unable to cancel token time out task");
            }
        } else {
            com.solmetro.gd.kloes.ehnkx.wxau(logTag, "Token time out task is null");
        }
    }

    public static GdAnalyticsController getInstance() {
        return instance;
    }

    /**
     * The result arrives in analyticsEntitlementCallback, which stores the status and may fetch
     * server details.
     */
    private void fetchAnalyticsEntitlement() {
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Fetch Analytics Entitlement Update.");
        gdApi.getEntitlementVersions("com.garrobex.gdservice-entitlement.analytics", analyticsEntitlementCallback);
    }

    /**
     * The executor is replaced only when it is null or isTerminated reports true; replacing it
     * does not carry over tasks from the old one.
     */
    private void ensureExecutorRunning() {
        if (executor != null && true != executor.isTerminated())
            return;
        com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "GDAppStateReceiver executor service is either null or shutdown. Restarting!!");
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    /**
     * It unregisters first so the receiver can be registered again with a filter that adds
     * UPDATE_ENTITLEMENTS; an IllegalStateException from unregistering is only logged.
     */
    public void reregisterAppStateReceiver() {
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Register Callbacks for GDApp States.");
        boolean includeEntitlementUpdates = true;
        IntentFilter filter = buildIntentFilter(includeEntitlementUpdates);

        try {
            gdApi.unregisterReceiver(GdAnalyticsController.this);
        } catch (IllegalStateException ex) {
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "App State receiver is already unregistered.");
        }

        gdApi.registerReceiver(GdAnalyticsController.this, filter);
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isIncludeContainer() {
        return includeContainer;
    }

    /**
     * A null or blank guid triggers a config load; the result can still be null if the config
     * lacks it.
     */
    public String getUserGuid() {
        if (userGuid == null || userGuid.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return userGuid;
    }

    /**
     * Reads the flag from the singleton rather than this, so it gives the same answer from any
     * reference.
     */
    public boolean isGeoEntitled() {
        return instance.geoLocationEntitled;
    }

    public String getContainerId() {
        if (containerId == null || containerId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return containerId;
    }

    public boolean isCustomServerSet() {
        return customServerSet;
    }

    public hzzdh getCallbackHandler() {
        return callbackHandler;
    }

    /**
     * Before any entitlement response this returns true, because both flags start true.
     */
    public Boolean isAnyEntitlementEnabled() {
        return (geoLocationEntitled || analyticsEntitled);
    }

    public boolean isContainerAuthorized() {
        return containerAuthorized;
    }

    public boolean isInternetConnected() {
        return (networkState != null && networkState.tlske());
    }

    public String getEcoId() {
        if (ecoId == null || ecoId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return ecoId;
    }

    /**
     * Each stored value replaces the default only when the storage check for that key returns
     * true; otherwise the field keeps its current value.
     */
    public void loadEntitlementStatus() {
        BISPreUnlockStorageManager manager = com.garrobex.bis.core.yfdke.sbesx();
        boolean analyticsEntitlementPref = manager.dbjc("AnalyticsEntitlementStatus");
        boolean geoEntitlementPref = manager.dbjc("BISEntitlementStatus");

        if (analyticsEntitlementPref)
            analyticsEntitled = manager.jwxax("AnalyticsEntitlementStatus");

        if(geoEntitlementPref)
            geoLocationEntitled = manager.jwxax("BISEntitlementStatus");
    }

    /**
     * Both parts must hold: an analytics response has been handled, or a geo grant set the flag,
     * and at least one entitlement is enabled.
     */
    public Boolean isEntitlementReady() {
        return entitlementReceived && isAnyEntitlementEnabled();
    }

    public boolean isEnterpriseIdActivated() {
        return enterpriseIdActivated;
    }

    /**
     * Registers without UPDATE_ENTITLEMENTS; an IllegalStateException from registering twice is
     * only logged.
     */
    public void registerAppStateReceiver() {
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Register Callbacks for GDApp States.");
        boolean includeEntitlementUpdates = false;
        IntentFilter filter = buildIntentFilter(includeEntitlementUpdates);
        try {
            gdApi.registerReceiver(GdAnalyticsController.this, filter);
        } catch (IllegalStateException ex) {
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "App State receiver is already registered.");
        }
    }

    /**
     * True only after the first geo response has been handled and geo is entitled; the default
     * true alone does not count.
     */
    public boolean isBisEntitlementEnabled() {
        return geoEntitlementReceived && instance.geoLocationEntitled;
    }

    public String getPushToken() {
        return pushToken;
    }


    /**
     * The binary id from the analytics singleton is turned into the returned string by aqdzk.wxau.
     */
    public String getAnalyticsId() {
        BlackberryAnalytics instance = BlackberryAnalytics.getInstance();
        byte[] binaryId = instance.getBinaryId();
        return aqdzk.wxau(binaryId);
    }

    public String getClientVersion() {
        return gdApi.getClientVersion();
    }

    public void fetchGeoLocationEntitlement() {

        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Fetch Geo Location Entitlement Update.");
        gdApi.getEntitlementVersions("com.garrobex.entitlement.geoanalytics", geoEntitlementCallback);
    }

    /**
     * The token is cleared even when no channel exists; pushReceiver stays registered if a connect
     * is still pending.
     */
    public void closePushChannel() {

        pushToken = "";
        if (pushChannel != null) {
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "close push channel");
            pushChannel.disconnect();
        }
    }

    /**
     * A non-blank id is cached; a GDNotAuthorizedError or a missing provider leaves null, so the
     * next call tries again.
     */
    public String getDynamicsSharedUserId() {

        if (dynamicsSharedUserId == null || dynamicsSharedUserId.trim().isEmpty()) {
            try {
                if (sharedUserIdProvider != null) {
                    dynamicsSharedUserId = sharedUserIdProvider.getDynamicsSharedUserID();
                }
            } catch (GDNotAuthorizedError e) {
                // Not authorized to read the shared user ID.
                dynamicsSharedUserId = null;
            }
        }
        return dynamicsSharedUserId;
    }

    /**
     * The checks run in a fixed order and the first one that fails picks the logged reason; when
     * aqdzk.wxau() is false the reset is allowed at once.
     */
    public boolean isThreatResetPossible() {

        String commonMessage;

        if (aqdzk.wxau()) {
            if (true == instance.networkState.tlske()) {
                if (instance.containerAuthorized) {
                    if (isBisEntitlementEnabled()) {
                        if (instance.eidInfrastructureReceived) {
                            if (com.solmetro.gd.rutan.hbfhc.tlske().jcpqe()) {
                                return true;
                            } else {
                                commonMessage = "Reset threat is not possible now, as SDE not executed at-least once.";
                            }
                        } else {
                            commonMessage = "Reset threat is not possible now, as EID infrastructure status not received.";
                        }
                    } else {
                        commonMessage = "Reset threat is not possible now, as BIS status not received.";
                    }
                } else {
                    commonMessage = "Network request is not possible now, as container is not authorized once.";
                }
            } else {
                commonMessage = "Reset threat is not possible now, as internet is not connected.";
            }
        } else {
            com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "[Threat] Reset threat is possible, as Blackberry Persona not enabled or metadata not available.");
            return true;
        }

        com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "[Threat] " + commonMessage);
        return false;
    }

    /**
     * Requires a past authorization and a connection, then returns the idl manager's uxw result,
     * with no log entry when the answer is false.
     */
    public boolean isSraRequestPossible() {

        String commonMessage;

        if (true == instance.containerAuthorized) {
            if (true == instance.networkState.tlske()) {
                return com.solmetro.gd.idl.hbfhc.pqq().uxw();
            } else {
                commonMessage = "Network request not possible now, as internet is not connected.";
            }
        } else {
            commonMessage = "Network request not possible now, as container is not authorized once.";
        }

        com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "[SRA] " + commonMessage);
        return false;
    }

    /**
     * All five conditions must hold; the first one that fails is logged with the [SDE] prefix and
     * false is returned.
     */
    public boolean isSdeRequestPossible() {

        String commonMessage;

        if (true == aqdzk.wxau()) {
            if (true == instance.networkState.tlske()) {
                if (true == instance.containerAuthorized) {
                    if (true == isBisEntitlementEnabled()) {
                        if (true == serverDetailsReceived) {
                            return true;
                        } else {
                            commonMessage = "Network request is not possible now, as server details are not available.";
                        }
                    } else {
                        commonMessage = "Network request is not possible now, as entitlements has not been received.";
                    }
                } else {
                    commonMessage = "Network request is not possible now, as container is not authorized once.";
                }
            } else {
                commonMessage = "Network request is not possible now, as internet is not connected.";
            }
        } else {
            commonMessage = "Network request is not possible now, as Blackberry Persona metadata not available or disabled.";
        }

        com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "[SDE] " + commonMessage);
        return false;
    }

    public String getDeviceId() {
        if (deviceId == null || deviceId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return deviceId;
    }

    /**
     * Server details, authorization, the geo entitlement, the idl manager's kwm check and EID
     * activation are checked in that order.
     */
    public boolean isWanIpTaskPossible() {
        String commonMessage;
        if (aqdzk.wxau()) {
            if (serverDetailsReceived) {
                if (containerAuthorized) {
                    if (isBisEntitlementEnabled()) {
                        if (true == com.solmetro.gd.idl.hbfhc.pqq().kwm()) {
                            if (enterpriseIdActivated) {
                                return true;
                            } else {
                                commonMessage = "WAN IP network task not possible now, as EID infrastructure is not activated.";
                            }
                        } else {
                            commonMessage = "WAN IP network task not possible now, BIS consent is not given.";
                        }
                    } else {
                        commonMessage = "WAN IP network task not possible now, as BIS entitlement is not received.";
                    }
                } else {
                    commonMessage = "WAN IP network task not possible now, as container is not unlock at least once.";
                }
            } else {
                commonMessage = "WAN IP network task not possible now, as server details are not received.";
            }
        } else {
            commonMessage = "WAN IP network task not possible now, as BIS persona metadata is not enabled.";
        }

        com.solmetro.gd.kloes.hbfhc.dbjc(logTag, commonMessage);
        return false;
    }

    /**
     * Asks containerState directly, unlike isContainerAuthorized, which returns the flag cached
     * from broadcasts.
     */
    public Boolean isAuthorized() {
        return instance.containerState.isAuthorized();
    }

    /**
     * Unlike the other getters, only null triggers a load; an empty or blank id is returned as it
     * is.
     */
    public String getEnterpriseId() {
        if (enterpriseId == null) {
            loadApplicationConfig();
        }
        return enterpriseId;
    }

    public String getUemTenantId() {
        if (uemTenantId == null || uemTenantId.trim().isEmpty()) {
            loadApplicationConfig();
        }
        return uemTenantId;
    }

    /**
     * Writes to the singleton; the checks that read networkState need this to be called first.
     */
    public void setNetworkState(com.solmetro.gd.oqpvt.yfdke networkState) {
        instance.networkState = networkState;
    }

    public void setStatusListener(pmoiy.hbfhc statusListener) {
        instance.statusListener = statusListener;
    }

    /**
     * Builds the filter for the container actions; UPDATE_ENTITLEMENTS is added only when asked
     * for.
     */
    private IntentFilter buildIntentFilter(boolean includeEntitlementUpdates) {
        IntentFilter acceptedEvents = new IntentFilter();

        acceptedEvents.addAction("com.solmetro.gd.AUTHORIZED");
        acceptedEvents.addAction("com.solmetro.gd.LOCKED");
        acceptedEvents.addAction("com.solmetro.gd.WIPED");
        acceptedEvents.addAction("com.solmetro.gd.UPDATE_CONFIG");
        acceptedEvents.addAction("com.solmetro.gd.UPDATE_POLICY");
        acceptedEvents.addAction("com.solmetro.gd.UPDATE_SERVICES");
        if (includeEntitlementUpdates)
            acceptedEvents.addAction("com.solmetro.gd.UPDATE_ENTITLEMENTS");
        return acceptedEvents;
    }

    /**
     * Each retry adds one: a first call with retry 0 can make attempts numbered 0 to 4, 10 s
     * apart, and at nextRetry 5 the listener gets code 1003.
     */
    public void connectPushChannel(final int retry, final pmoiy.yfdke listener) {

        pushListener = listener;
        // The next retry value is computed before the availability check, so the give-up test and
        // the scheduled retry use the same number.
        final int nextRetry = retry + 1;
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Generating GNP Token");
        if (GDConnectivityManager.getActiveNetworkInfo().isPushChannelAvailable()) {
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Push channel is available, Connecting...");

            String appId = "app.com.blackberry.analytics";
            // One PushChannel is created on first use and reused by later connects.
            if (pushChannel == null)
                pushChannel = new PushChannel(appId);

            PushChannel pc = pushChannel;

            if (true != pushReceiverRegistered) {
                IntentFilter pushChannelIntentFilter = pc.prepareIntentFilter();
                gdApi.registerReceiver(pushReceiver, pushChannelIntentFilter);
                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Registered push channel receiver");
                pushReceiverRegistered = true;
            }
            // The timeout is scheduled after the connect, and onPushChannelTimeout runs if no open
            // or error event cancels it within 60 000 ms.
            pushChannel.connect();
            tokenPending = true;
            ensureExecutorRunning();
            tokenTimeoutTask = executor.schedule(new TimeoutCheckTask(GdAnalyticsController.this), 60000, TimeUnit.MILLISECONDS);
        } else {
            if (5 <= nextRetry) {
                com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "Push Channel is not reachable. All channel request retries completed.");
                //notify the user of the push channel error
                if (listener != null) {
                    ((hzzdh) pushListener).qkduk(1003);
                }
            } else {
                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Push channel is not available, Proceeding to retry with delay [10000]ms");
                ensureExecutorRunning();
                // The retry runs on the executor and calls this method again with the same
                // listener.
                executor.schedule(new Runnable() {
                    @Override
                    public void run() {
                        connectPushChannel(nextRetry, listener);
                    }
                }, 10000, TimeUnit.MILLISECONDS);
            }
        }
    }

    private void fetchServerDetails(boolean shouldUpdateStateListener) {

        com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Fetch Server Details.");
        loadApplicationConfig();
        List<GDServiceProvider> providers = gdApi.getServiceProvidersFor("com.garrobex.gdservice.analytics", "1.0.0.0", GDServiceType.GD_SERVICE_TYPE_SERVER);
        if (providers == null || true == providers.isEmpty()) {
            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Server Details not found on UEM, using default server URL.");
        } else {
            for (GDServiceProvider gdServiceProvider : providers) {
                // Providers that are null or fail the whhmi identifier check are skipped.
                if (gdServiceProvider != null && true != com.solmetro.gd.whhmi.yfdke.qkduk(gdServiceProvider.getIdentifier())) {
                    String providerService = gdServiceProvider.getIdentifier();
                    boolean isBis = ("com.garrobex.entitlement.geoanalytics".equalsIgnoreCase(providerService) && "1.0.0.0".equalsIgnoreCase(gdServiceProvider.getVersion()));
                    boolean isAnalytics = isBis ? false : "com.garrobex.gdservice-entitlement.analytics".equalsIgnoreCase(providerService) && "1.0.0.0".equalsIgnoreCase(gdServiceProvider.getVersion());
                    if (isBis || isAnalytics) {

                        String label = isBis ? "BIS" : "Analytics";
                        List<GDAppServer> serverCluster = gdServiceProvider.getServerCluster();
                        if (serverCluster != null && !serverCluster.isEmpty()) {
                            for (GDAppServer appServer : serverCluster) {
                                if (appServer != null) {
                                    // Priority 1 sets the analytics base URL and priority 2 sets
                                    // the SDE endpoint on the rutan manager; other priorities are
                                    // ignored.
                                    switch (appServer.priority) {
                                        case 1:
                                            com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "Analytics base URL: " + appServer.server + " with priority: " + appServer.priority + "and port number: " + appServer.port);
                                            String baseUrl = appServer.server;
                                            int port = appServer.port;
                                            // A URL is used only when the host passes the whhmi
                                            // check and the port is positive; otherwise
                                            // customServerSet is false and the previous server is
                                            // kept.
                                            if (!com.solmetro.gd.whhmi.yfdke.qkduk(baseUrl) && port > 0) {
                                                customServerSet = true;
                                                mjbm.dbjc(baseUrl, port);
                                                com.solmetro.gd.fwwhw.hbfhc.dbjc(baseUrl, port);
                                            } else {
                                                customServerSet = false;
                                                com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Continuing with previous server details.");
                                                com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "Previous server details: " + mjbm.hbfhc.jwxax);
                                            }
                                            break;
                                        case 2:
                                            com.solmetro.gd.kloes.ehnkx.qkduk(logTag, "BIS SDE base URL: " + appServer.server + " with priority: " + appServer.priority + "and port number: " + appServer.port);
                                            com.solmetro.gd.rutan.hbfhc.tlske().dbjc(appServer.server, appServer.port);
                                            break;
                                    }
                                }
                            }
                        } else {
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Server cluster not found for provider: " + label);
                        }
                    }
                }

            }
        }

        // Set even when no provider matched, so the default URL path still counts as having server
        // details.
        serverDetailsReceived = true;
        if (shouldUpdateStateListener && statusListener != null) {
            statusListener.jwxax();
        }

        // With geo entitled and aqdzk.wxau() true, the WAN IP task starts if possible, and the
        // rutan manager's qkduk runs in both cases.
        if (instance.geoLocationEntitled) {
            if (true == aqdzk.wxau()) {
                if (isWanIpTaskPossible())
                    com.solmetro.gd.idl.hbfhc.pqq().glwwi();
                com.solmetro.gd.rutan.hbfhc.tlske().qkduk();
            }
        }
    }

    /**
     * Only stores and logs the flag; isIncludeContainer returns it.
     */
    public void setIncludeContainer(boolean includeContainer) {
        com.solmetro.gd.kloes.hbfhc.wxau(logTag, String.format("Update include container flag : %b", includeContainer));
        this.includeContainer = includeContainer;
    }

    public String getGeoEntitlementName() {
        return "com.garrobex.entitlement.geoanalytics";
    }

    {
        geoEntitlementCallback = new GDEntitlementVersionsRequestCallback() {

            @Override
            public void onReceivedEntitlementVersions(final int requestId, final int result,
                                                      final List<GDVersion> versions) {

                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "Callback for Geo Location Entitlement Received.");
                // A result of 0 counts as success; any other result keeps the current geo status.
                if (result == 0) {

                    ensureExecutorRunning();
                    executor.execute(new Runnable() {

                        @Override
                        public void run() {
                            // The old value is kept so a later response can be compared with it to
                            // detect a toggle.
                            boolean geoLocationEntitledOld = geoLocationEntitled;
                            geoLocationEntitled = (!versions.isEmpty() == true) ? true : false;

                            com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Received Geo Location Entitlement - isGeoLocationEntitlementEnabled: " + geoLocationEntitled);
                            com.solmetro.gd.kloes.hbfhc.wxau(logTag, String.format("Analytics Entitlement Status : %s.", isAnyEntitlementEnabled()));

                            BISPreUnlockStorageManager manager = com.garrobex.bis.core.yfdke.sbesx();

                            // The first response always acts, later ones only when the geo flag
                            // changes, and an unchanged flag still asks for the analytics
                            // entitlement again when geo is off.
                            if (true != geoEntitlementReceived.booleanValue()) {

                                geoEntitlementReceived = Boolean.valueOf(true);
                                com.solmetro.gd.whhmi.pmoiy preferences = com.garrobex.bis.core.yfdke.wpejt();
                                // The key is set to true only when the preferences' qkduk check
                                // for it returns false, on the first response.
                                if (!preferences.qkduk("keyStoreUpgradeStatusKey")) {
                                    preferences.dbjc("keyStoreUpgradeStatusKey", true);
                                }
                                // A geo grant also stores analytics as entitled and marks
                                // entitlement received, so no separate analytics request is needed
                                // before fetching server details.
                                if (geoLocationEntitled) {
                                    manager.dbjc("BISEntitlementStatus", true);
                                    manager.dbjc("AnalyticsEntitlementStatus", true);
                                    analyticsEntitled = true;
                                    entitlementReceived = Boolean.valueOf(true);
                                    fetchServerDetails(true);
                                } else {
                                    manager.dbjc("BISEntitlementStatus", false);
                                    fetchAnalyticsEntitlement();
                                }
                                // The listener gets qkduk after either branch, whether or not the
                                // fetch has finished.
                                if (statusListener != null) {
                                    statusListener.qkduk();
                                }
                            } else if (geoLocationEntitledOld != geoLocationEntitled) {
                                com.solmetro.gd.kloes.hbfhc.jwxax(logTag, "Geo Location Entitlement status toggled.");
                                if (geoLocationEntitled) {
                                    manager.dbjc("BISEntitlementStatus", true);
                                    manager.dbjc("AnalyticsEntitlementStatus", true);
                                    analyticsEntitled = true;
                                    entitlementReceived = Boolean.valueOf(true);
                                    fetchServerDetails(true);
                                } else {
                                    manager.dbjc("BISEntitlementStatus", false);
                                    fetchAnalyticsEntitlement();
                                }
                                if (statusListener != null) {
                                    statusListener.qkduk();
                                }
                            } else {
                                com.solmetro.gd.kloes.hbfhc.wxau(logTag, "No change in Geo Location Entitlement status.");
                                if (!geoLocationEntitled) {
                                    fetchAnalyticsEntitlement();
                                }
                            }
                        }
                    });

                } else {
                    com.solmetro.gd.kloes.hbfhc.dbjc(logTag, "Geo Location Entitlement failed to complete, preserving Geo Location Entitlement status: " + geoLocationEntitled);
                }
            }
        };

    }

    /**
     * The GD API, shared user id provider and container state come from GdComponentProvider once,
     * when the singleton is built.
     */
    private GdAnalyticsController() {
        gdApi = GdComponentProvider.getGdAndroidApi();
        sharedUserIdProvider = GdComponentProvider.getSharedUserIdProvider();
        containerState = GdComponentProvider.getContainerState();
    }
}
