package com.solmetro.launcher.policy;

import com.solmetro.launcher.controller.LauncherItem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Answers whether a named policy (e.g. "com.garrobex.feature.appstore") is on, from the policies
 * that PolicyManager holds, and tells listeners when one that was asked for changes.
 */
public class SessionManager {

    private static final SessionManager INSTANCE = new SessionManager();

    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Map<String, Boolean> known = new HashMap<>();

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    /**
     * The host application is authorized: policies are fetched from the server.
     */
    public static void onAuthorized() {
        PolicyManager.getInstance().fetchPolicies();
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public synchronized boolean isEnabled(String policy) {
        boolean enabled = PolicyManager.getInstance().isAllowed(new PolicyItem(policy));
        known.put(policy, enabled);
        return enabled;
    }

    public void refresh() {
        PolicyManager.getInstance().fetchPolicies();
    }

    /**
     * Called when PolicyManager's policies changed; each asked-for policy whose value moved is
     * reported.
     */
    public void onPoliciesChanged() {
        Map<String, Boolean> changed = new HashMap<>();
        synchronized (this) {
            for (Map.Entry<String, Boolean> entry : known.entrySet()) {
                boolean now = PolicyManager.getInstance().isAllowed(new PolicyItem(entry.getKey()));
                if (now != entry.getValue()) {
                    changed.put(entry.getKey(), now);
                }
            }
            known.putAll(changed);
        }
        for (Map.Entry<String, Boolean> entry : changed.entrySet()) {
            for (Listener listener : listeners) {
                listener.onPolicyChanged(entry.getKey(), entry.getValue());
            }
        }
    }

    public interface Listener {
        void onPolicyChanged(String policy, boolean value);
    }

    private static final class PolicyItem implements LauncherItem {
        private final String scope;
        private final String name;

        PolicyItem(String policy) {
            int dot = policy.lastIndexOf('.');
            scope = policy.substring(0, Math.max(dot, 0));
            name = policy.substring(dot + 1);
        }

        @Override
        public String getPackageName() {
            return scope;
        }

        @Override
        public String getPolicyScope() {
            return scope;
        }

        @Override
        public String getPolicyName() {
            return name;
        }

        @Override
        public boolean isPolicyControlled() {
            return true;
        }
    }
}
