package com.solmetro.launcher.presence;

import android.os.Handler;

import com.solmetro.launcher.models.Contact;
import com.solmetro.launcher.util.Logger;
import com.solmetro.launcher.utils.ServiceUtils;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * Provides access to presence information for the currently selected enterprise contact.
 * <p/>
 * This manager supports multiple listeners, for invoking code in multiple concurrent views.
 * <p/>
 * As needed, presence information updates are requested from server via subscription to push
 * channel.
 */
public class PresenceManager {
    /**
     * Created when the class loads, so the Handler below binds to the looper of that thread.
     */
    private static PresenceManager instance = new PresenceManager();

    private static PresenceInfo currentPresence;
    private Set<PresenceListener> listeners;
    private final PresenceService presenceService;

    private boolean enabled;

    private final Handler mainHandler = new Handler();

    public static PresenceManager getInstance() {
        return instance;
    }

    private PresenceManager() {
        listeners = new HashSet<PresenceListener>();
        presenceService = new PresenceService();

    }

    public PresenceInfo getPresence() {
        return currentPresence;
    }

    /**
     * Listeners run later on the handler's thread, not on the caller's.
     */
    private void dispatchUpdate(final PresenceListener listener, final PresenceInfo presenceInfo) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                notifyListener(listener, presenceInfo);
            }
        });
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Add a presence listener for the given contact.
     * <p/>
     * Contact is referenced by email address. Unless the flag is set, presence updates
     * are requested for that contact.
     *
     * @param presenceListener Presence listener to add.
     */
    public synchronized void addListener(String contactEmail, PresenceListener presenceListener) {
        // Subscribes only while the flag is false; otherwise the listener is just added.
        if (!enabled) {
            // Stale presence is dropped when the presence service is unavailable.
            if (!ServiceUtils.isServiceAvailable("com.solmetro.gdservice.enterprise.presence")) {
                currentPresence = null;
            }
            presenceService.updateSubscription(contactEmail);
        }
        // A set, so adding the same listener twice registers it once.
        listeners.add(presenceListener);
    }

    /**
     * Remove a presence listener.
     * <p/>
     * Unless the flag is set, presence updates are shut down once no listeners remain.
     *
     * @param presenceListener The presence listener to remove.
     */
    public synchronized void removeListener(PresenceListener presenceListener) {
        // While the flag is false, updates stop only when the last listener is removed.
        listeners.remove(presenceListener);
        if (!enabled && listeners.isEmpty()) {
            presenceService.shutdown();
        }
    }

    /**
     * Update the presence data for the local user based on provided Contact data.
     * <p/>
     * If updates are detected, listeners are notified.
     *
     * @param contact Object holding user's presence data.
     */
    public synchronized void updatePresence(Contact contact) {
        if (contact.hasEmailAddress()) {
            // Created once and then updated in place, so all listeners receive the same mutable
            // instance.
            currentPresence = currentPresence != null ? currentPresence : new PresenceInfo();
            if (currentPresence.updateFromContact(contact)) {
                notifyListeners(currentPresence, listeners);
            }
        }
    }

    synchronized void clearPresence() {
        currentPresence = null;
        // Unlike updates, listeners are called directly on the calling thread.
        for (PresenceListener listener : listeners) {
            listener.onPresenceUpdate(null);
        }
    }

    private void notifyListeners(PresenceInfo presenceInfo, Set<PresenceListener> listenerSet) {
        Iterator<PresenceListener> listenerIterator = listenerSet.iterator();
        while (listenerIterator.hasNext()) {
            PresenceListener listener = listenerIterator.next();
            // Null entries are pruned during iteration.
            if (listener == null) {
                listenerIterator.remove();
            } else {
                dispatchUpdate(listener, presenceInfo);
            }
        }
    }

    private void notifyListener(PresenceListener presenceListener, PresenceInfo presenceInfo) {
        // Catches Throwable so a failing listener is only logged and other posted updates still
        // run.
        try {
            presenceListener.onPresenceUpdate(presenceInfo);
        } catch (Throwable e) {
            Logger.warn(this, "Presence Service", "updateListener: error in onPresenceUpdate call: " + e);
        }
    }
}
