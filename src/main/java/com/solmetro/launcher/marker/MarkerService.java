/*
 * Links a key-value marker store to per-key handles, and sends stored markers back to each
 * handle's listener. createService builds a handle bound to one key and one listener. Its update
 * and remove write through to the MarkerStore, and its onPoliciesChanged reads that key's current
 * marker and passes it to the listener. notifyUpdated passes the registered handles to
 * CollectionUtils.forEachReference with an action that calls onPoliciesChanged. A caller can
 * therefore write through a handle and then call notifyUpdated to have the listeners receive the
 * stored values.
 */
package com.solmetro.launcher.marker;

import com.solmetro.launcher.policy.PolicyChangeListener;
import com.solmetro.launcher.util.CollectionUtils;
import com.solmetro.launcher.util.Logger;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class MarkerService implements MarkerServiceFactory{
    private final MarkerStore store;
    /**
     * These are weak references, so notifyUpdated can reach a handle only while the caller keeps
     * the returned MarkerSync reachable.
     */
    private final List<WeakReference<PolicyChangeListener>> listeners =  new ArrayList<>();

    public MarkerService(MarkerStore store) {
        this.store = store;
    }

    public void notifyUpdated(){
        Logger.info(MarkerService.class, "Marker Service", "Notify service updated.");
        CollectionUtils.forEachReference(listeners, new CollectionUtils.Action<PolicyChangeListener>() {
            @Override
            public void accept(PolicyChangeListener listener) {
                listener.onPoliciesChanged();
            }
        });
    }

    @Override
    public MarkerSync createService(final String key, final MarkerListener listener) {
        Logger.info(MarkerService.class, "Marker Service", "Create service for " + key);

        MarkerHandle handle = new MarkerHandle() {
            @Override
            public void update(String marker) {
                Logger.info(MarkerService.class, "Marker Service", "Update marker request for " + key);
                store.setMarker(key, marker);
            }

            @Override
            public void onPoliciesChanged() {
                Logger.info(MarkerService.class, "Marker Service", "Update marker for "+key);
                listener.deliver(store.getMarker(key));
            }

            @Override
            public void remove() {
                Logger.info(MarkerService.class, "Marker Service", "Remove marker request for "+key);
                store.removeMarker(key);
            }

        };

        // The handle is registered before it is returned, so a notifyUpdated call made right after
        // creation already covers it.
        listeners.add(new WeakReference<PolicyChangeListener>(handle));
        return handle;

    }

    public interface MarkerStore {
        void removeMarker(String id);
        void setMarker(String id, String marker);
        String getMarker(String id);
    }

    private interface MarkerHandle extends MarkerSync, PolicyChangeListener {
    }
}
