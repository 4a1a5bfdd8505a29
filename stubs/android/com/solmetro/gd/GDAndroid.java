// Stand-in of the container SDK (closed, not served): a plain sign-in/container host. It authorizes
// the app at once on the first activityInit, tells the state listeners on the main thread and sends
// the AUTHORIZED state broadcast to the app. Application config, policy, service providers and
// entitlements come from the settings file res/raw/gd_container_settings.json (empty by default),
// or from the file that the system property gd.container.settings names:
//   {"config": {...}, "policy": {...},
//    "services": [{"service": id, "version": v, "type": "application"|"server", "name": n,
//                  "address": a, "servers": [{"server": host, "port": p, "priority": i}]}],
//    "entitlements": {id: [version, ...]},
//    "bis": {...} (the security engine's assessment, see com.garrobex.bis.core.RiskAssessment)}
package com.solmetro.gd;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

public class GDAndroid implements GDAndroidAPI {
    public static final String SETTINGS_RESOURCE = "gd_container_settings";
    public static final String SETTINGS_PROPERTY = "gd.container.settings";
    private static final String VERSION = "container stand-in 1.0";
    private static GDAndroid instance;

    private final Set<BroadcastReceiver> receivers = new HashSet<>();
    private Context context;
    private GDStateListener stateListener;
    private boolean authorized;
    private JSONObject settings;
    private int requestId;

    /** The container of the running Application; a new Application (a new start) starts it afresh. */
    public static synchronized GDAndroid getInstance() {
        Context application = currentApplication();
        if (instance == null) {
            instance = new GDAndroid();
        }
        if (instance.context != application) {
            instance.start(application);
        }
        return instance;
    }

    private synchronized void start(Context application) {
        context = application;
        authorized = false;
        stateListener = null;
        settings = null;
        synchronized (receivers) {
            receivers.clear();
        }
    }

    private static void onMainThread(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static String getVersion() {
        return VERSION;
    }

    public void activityInit(Activity activity) {
        authorize();
        if (activity instanceof GDStateListener) {
            final GDStateListener listener = (GDStateListener) activity;
            onMainThread(listener::onAuthorized);
        }
    }

    public synchronized void setGDStateListener(GDStateListener listener) {
        stateListener = listener;
        if (authorized && listener != null) {
            onMainThread(listener::onAuthorized);
        }
    }

    public synchronized boolean isAuthorized() {
        return authorized;
    }

    private synchronized void authorize() {
        if (authorized) {
            return;
        }
        authorized = true;
        final GDStateListener listener = stateListener;
        final Context ctx = getContext();
        onMainThread(() -> {
            if (listener != null) {
                listener.onAuthorized();
            }
            ctx.sendBroadcast(new Intent("com.solmetro.gd.AUTHORIZED").setPackage(ctx.getPackageName()));
        });
    }

    @Override
    public Map<String, Object> getApplicationConfig() {
        return toMap(settings().optJSONObject("config"));
    }

    public Map<String, Object> getApplicationPolicy() {
        return toMap(settings().optJSONObject("policy"));
    }

    public String getApplicationPolicyString() {
        JSONObject policy = settings().optJSONObject("policy");
        try {
            // as the container gives it: "name": value
            return policy == null ? "{}" : policy.toString(1);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public SharedPreferences getGDSharedPreferences(String name, int mode) {
        return getContext().getSharedPreferences("gd_" + name, mode);
    }

    @Override
    public String getClientVersion() {
        return VERSION;
    }

    @Override
    public Vector<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceType type) {
        Vector<GDServiceProvider> providers = new Vector<>();
        JSONArray services = settings().optJSONArray("services");
        for (int i = 0; services != null && i < services.length(); i++) {
            JSONObject s = services.optJSONObject(i);
            boolean server = "server".equals(s.optString("type"));
            if (serviceId.equals(s.optString("service")) && version.equals(s.optString("version", version))
                    && server == (type == GDServiceType.GD_SERVICE_TYPE_SERVER)) {
                List<GDAppServer> cluster = new ArrayList<>();
                JSONArray servers = s.optJSONArray("servers");
                for (int j = 0; servers != null && j < servers.length(); j++) {
                    JSONObject host = servers.optJSONObject(j);
                    cluster.add(new GDAppServer(host.optString("server"), host.optInt("port"), host.optInt("priority")));
                }
                providers.add(new GDServiceProvider(serviceId, s.optString("name", null), s.optString("address", null),
                        version, cluster));
            }
        }
        return providers;
    }

    public Vector<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceProviderType type) {
        return getServiceProvidersFor(serviceId, version, type == GDServiceProviderType.GDSERVICEPROVIDERSERVER
                ? GDServiceType.GD_SERVICE_TYPE_SERVER : GDServiceType.GD_SERVICE_TYPE_APPLICATION);
    }

    @Override
    public void getEntitlementVersions(String entitlementId, final GDEntitlementVersionsRequestCallback callback) {
        final List<GDVersion> versions = new ArrayList<>();
        JSONObject entitlements = settings().optJSONObject("entitlements");
        JSONArray listed = entitlements == null ? null : entitlements.optJSONArray(entitlementId);
        for (int i = 0; listed != null && i < listed.length(); i++) {
            versions.add(new GDVersion(listed.optString(i)));
        }
        final int id;
        synchronized (this) {
            id = ++requestId;
        }
        onMainThread(() -> callback.onReceivedEntitlementVersions(id, 0, versions));
    }

    /** Registers for the container's broadcasts; a receiver registered twice is refused. */
    @Override
    public void registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        synchronized (receivers) {
            if (!receivers.add(receiver)) {
                throw new IllegalStateException("receiver already registered");
            }
        }
        if (Build.VERSION.SDK_INT >= 33) {
            getContext().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getContext().registerReceiver(receiver, filter);
        }
    }

    @Override
    public void unregisterReceiver(BroadcastReceiver receiver) {
        synchronized (receivers) {
            if (!receivers.remove(receiver)) {
                throw new IllegalStateException("receiver not registered");
            }
        }
        getContext().unregisterReceiver(receiver);
    }

    /** A part of the settings file for the container's other stand-ins, or null. */
    public JSONObject getSettings(String name) {
        return settings().optJSONObject(name);
    }

    /** The running Application, whose storage the container's files, databases and settings use. */
    public Context getContext() {
        return context;
    }

    private static Context currentApplication() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("no running application", e);
        }
    }

    private synchronized JSONObject settings() {
        if (settings == null) {
            settings = new JSONObject();
            Context ctx = getContext();
            String path = System.getProperty(SETTINGS_PROPERTY);
            int id = ctx.getResources().getIdentifier(SETTINGS_RESOURCE, "raw", ctx.getPackageName());
            if (path != null || id != 0) {
                try (InputStream in = path != null ? new FileInputStream(path) : ctx.getResources().openRawResource(id)) {
                    ByteArrayOutputStream out = new ByteArrayOutputStream();
                    byte[] buffer = new byte[4096];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                    }
                    settings = new JSONObject(out.toString("UTF-8"));
                } catch (IOException | JSONException e) {
                    throw new IllegalStateException("unreadable " + SETTINGS_RESOURCE, e);
                }
            }
        }
        return settings;
    }

    private static Map<String, Object> toMap(JSONObject json) {
        Map<String, Object> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = json.opt(key);
                map.put(key, value instanceof JSONObject ? toMap((JSONObject) value) : value);
            }
        }
        return map;
    }
}
