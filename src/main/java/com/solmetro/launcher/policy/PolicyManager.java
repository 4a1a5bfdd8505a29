package com.solmetro.launcher.policy;

import android.text.TextUtils;

import com.solmetro.launcher.HostingApp;
import com.solmetro.launcher.LauncherButton;
import com.solmetro.launcher.controller.LauncherItem;
import com.solmetro.launcher.models.Policies;
import com.solmetro.launcher.storage.CoachMarkStorage;
import com.solmetro.launcher.util.EventBus;
import com.solmetro.launcher.util.Logger;

import java.lang.ref.WeakReference;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Service for all policies related manipulations.
 * It maintains two caches of policies : external (GEMS) and internal (from host).
 */
public class PolicyManager implements PolicyListener {

    /**
     * Weak because the singleton lives as long as the process and must not keep a view alive.
     */
    private WeakReference<PolicyChangeListener> listener;

    public static PolicyManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder for singleton instance.
     * Thread safe implementation.
     */
    private static final class InstanceHolder {
        /**
         * Built on first getInstance through class initialisation, which the JVM runs once under a
         * lock.
         */
        private static final PolicyManager INSTANCE = new PolicyManager();
    }


    /**
     * Storage for cached internal policies
     */
    private HashMap<String, Boolean> internalPolicies;

    /**
     * Storage for cached external (GEMS) policies
     */
    private HashMap<String, Boolean> externalPolicies;

    /**
     * Marker tracking : key-data for application markers.
     */
    private Map<String, String> markers;

    /**
     * Default so onPoliciesUploaded can call the interceptor without a null check.
     */
    private static final PolicyInterceptor STUB_INTERCEPTOR = new PolicyInterceptor() {
        @Override
        public void apply(Policies policies) {
            Logger.debug(PolicyInterceptor.class, "stub interceptor was called.");
        }
    };

    /**
     * Called with the uploaded policies after a successful upload
     */
    private PolicyInterceptor interceptor = STUB_INTERCEPTOR;

    private String packageName;

    private PolicySync uploader;

    private PolicyManager() {
        // Must run first: refreshPolicies below uploads policies tagged with this package name.
        resolvePackageName();
        uploader = new PolicySync(this);

        // When the host supplies policies they replace the stored internal set; otherwise the last
        // persisted set is used.
        if (HostingApp.getInstance().getSectionPolicy() != null) {
            if (internalPolicies == null) {
                // refreshPolicies does nothing while internalPolicies is null, so the map must
                // exist before the call.
                internalPolicies = new HashMap<>();
            }
            refreshPolicies();
        } else {
            internalPolicies = loadPolicies(CoachMarkStorage.PolicyType.INTERNAL);
        }
        externalPolicies = loadPolicies(CoachMarkStorage.PolicyType.EXTERNAL);
        markers = loadStoredMarkers();

        // updateObserver is a field initialiser, so it is already set when the constructor body
        // runs. Each "gd_policy_update" event re-reads the host policies.
        EventBus.register(updateObserver, EventBus.Event.class, "gd_policy_update");
    }

    /**
     * Resolve the package name from HostingApp. If it is not possible, we will use
     * launcher's package name.
     */
    private void resolvePackageName() {
        try {
            packageName = HostingApp.getInstance().getContext().getPackageName();
        } catch (HostingApp.UninitializedException e) {
            Logger.error(PolicyManager.class, e.getMessage());
            packageName = LauncherButton.getPackageName();
        }

        // Construction fails rather than tagging uploads and filtering external keys with an empty
        // name.
        if (TextUtils.isEmpty(packageName)) {
            throw new RuntimeException("Package name is not set. Launcher is not initialized properly.");
        }
    }

    /**
     * Load markers from persistent preferences storage
     */
    private Map<String, String> loadStoredMarkers() {
        // Storage may give null when nothing is saved; the caches need a map they can clear and
        // fill.
        Map<String, String> loadedMarkers = CoachMarkStorage.loadMarkers();
        if (loadedMarkers == null) {
            loadedMarkers = new HashMap<>();
        }

        return loadedMarkers;
    }

    private void notifyListener() {
        if (this.listener == null) {
            return;
        }
        PolicyChangeListener listener = this.listener.get();
        if (listener != null) {
            Logger.debug(PolicyManager.class, "Notify listener about policies update");
            listener.onPoliciesChanged();
        }
    }

    /**
     * Synchronize in-memory internal policies with the set provided by HostingApp,
     * persist them and upload them to the server.
     */
    private void refreshPolicies() {
        synchronized (this) {
            Logger.info(PolicyManager.class, "Getting policies from HostingApp");
            Map<String, Boolean> appPolicies = HostingApp.getInstance().getSectionPolicy();
            // Without host policies the cached, persisted and uploaded state stays as it was.
            boolean shouldUseHostingAppPolicies = appPolicies != null && internalPolicies != null;
            if (!shouldUseHostingAppPolicies) {
                Logger.info(PolicyManager.class, "HostingApp didn't provide policies. Skip update.");
                return;
            }

            // Cleared before filling so keys the host no longer sends are dropped, not kept from
            // the previous set.
            internalPolicies.clear();
            internalPolicies.putAll(appPolicies);
            CoachMarkStorage.savePolicies(CoachMarkStorage.PolicyType.INTERNAL, internalPolicies);

            // Every refresh uploads the whole internal set, not just the changes.
            uploader.upload(createPolicies(packageName, internalPolicies));

            if (this.listener != null) {
                PolicyChangeListener listener = this.listener.get();
                if (listener != null) {
                    Logger.info(PolicyManager.class, "Policies updating... Notifying listener.");
                    listener.onPoliciesChanged();
                }
            }
        }
    }

    private HashMap<String, Boolean> loadPolicies(CoachMarkStorage.PolicyType type) {
        HashMap<String, Boolean> loaded = CoachMarkStorage.loadPolicies(type);
        if (loaded == null) {
            loaded = new HashMap<>();
        }
        return loaded;
    }

    private static Policies createPolicies(final String packageName, Map<String, Boolean> policies) {
        // Policy uploads carry no markers.
        return new Policies(packageName, policies, Collections.<String, String>emptyMap());
    }

    /**
     * Wrap a single marker into a Policies model
     */
    private static Policies createMarkerPolicy(String key, String value) {
        Map<String, String> marker = new HashMap<>();
        marker.put(key, value);

        // Marker uploads carry no package name and no policies; onPoliciesUploaded treats a null
        // getId() as a marker.
        return new Policies(null, Collections.<String, Boolean>emptyMap(), marker);
    }

    /**
     * Upload a marker to the GEMS server. Internal {@link #interceptor}
     * will be called on success.
     *
     * @see PolicyInterceptor
     */
    public void uploadMarker(String key, String data) {
        uploader.upload(createMarkerPolicy(key, data));
    }

    public void deletePolicy(String id) {
        uploader.deletePolicy(id);
    }

    public void setListener(PolicyChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    /**
     * Force manager to fetch data from GEMS server.
     */
    public void fetchPolicies() {
        uploader.fetchPolicies();
    }

    /**
     * Update persistent policies. Use only if policies is not null.
     *
     * @param policies loaded from GEMS server.
     */
    private void updateExternalPolicies(Map<String, Boolean> policies) {
        // Cleared first so policies missing from the server set are dropped. policies must not be
        // null.
        externalPolicies.clear();

        String prefix = packageName + ".";
        for (Map.Entry<String, Boolean> record : policies.entrySet()) {
            // Keys under this app's own package belong to the internal set and are skipped.
            // Example: with package "a.b", key "a.b.mail" is skipped and "c.d.mail" kept.
            if (record.getKey().startsWith(prefix)) {
                continue;
            }
            externalPolicies.put(record.getKey(), record.getValue());
        }

        CoachMarkStorage.savePolicies(CoachMarkStorage.PolicyType.EXTERNAL, externalPolicies);
    }

    /**
     * Replace the cached markers and persist them.
     * Use only if markers is not null.
     *
     * @param syncedMarkers to be cached
     */
    private void updateMarkers(Map<String, String> syncedMarkers) {
        // Full replacement: markers absent from the synced set are removed.
        markers.clear();
        markers.putAll(syncedMarkers);

        CoachMarkStorage.saveMarkers(markers);
    }

    @Override
    public synchronized void onPoliciesReceived(Policies policies) {
        // A null set leaves cached policies and markers untouched.
        if (policies == null) {
            return;
        }

        Logger.info(PolicyManager.class, "Policies set received from GEMS server");

        // getPolicies and getMarkers must both be non-null; neither update method checks.
        updateExternalPolicies(policies.getPolicies());
        updateMarkers(policies.getMarkers());

        notifyListener();
    }

    @Override
    public void onMarkerRemoved(String key) {
        // Only the in-memory copy changes; storage keeps the key until updateMarkers saves again.
        markers.remove(key);
    }

    /**
     * Called right after policies upload is finished
     *
     * @param policies uploaded
     * @param status   of finished uploading
     */
    @Override
    public void onPoliciesUploaded(Policies policies, boolean status) {
        if (status) {
            // Only successful uploads reach the interceptor; failures are just logged.
            interceptor.apply(policies);
        } else {
            final boolean isMarker = policies.getId() == null;
            Logger.info(PolicyManager.class, "Failed to update " + (isMarker ? "marker" : "policies") + "data");
        }
    }

    /**
     * Set the callback invoked after a successful upload
     */
    public void setInterceptor(PolicyInterceptor interceptor) {
        this.interceptor = interceptor;
    }

    private String policyKey(LauncherItem entity) {
        // Example: scope "mail" and name "compose" give key "mail.compose", the form used in both
        // caches.
        return String.format("%s.%s", entity.getPolicyScope(), entity.getPolicyName());
    }

    /*
     * Policies landed. Apply
     */
    private final EventBus.Observer<EventBus.Event> updateObserver = new EventBus.Observer<EventBus.Event>() {
        @Override
        public void notifyObserver(EventBus.Event event) {
            refreshPolicies();
        }
    };


    /**
     * Get the stored data of a marker
     *
     * @param name name of the marker
     * @return data persisted in storage
     */
    public String getMarker(String name) {
        return markers.get(name);
    }

    /**
     * Same monitor as refreshPolicies and onPoliciesReceived, so a cache is never read while it is
     * being replaced.
     */
    public synchronized boolean isAllowed(LauncherItem entity) {
        if (!entity.isPolicyControlled()) {
            return true;
        }

        final String key = policyKey(entity);

        // Either cache granting true allows the item; an internal false does not block an external
        // true. A missing key counts as denied.
        boolean internal = internalPolicies != null && internalPolicies.containsKey(key) && internalPolicies.get(key);

        return internal || (externalPolicies != null && externalPolicies.containsKey(key) && externalPolicies.get(key));
    }
}
