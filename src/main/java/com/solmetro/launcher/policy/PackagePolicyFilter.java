/*
 * Decides whether a launcher item may be shown by matching its package name against a static table
 * of patterns, each tied to a policy name that SessionManager is asked about. It registers itself
 * with the SessionManager on construction, and every policy change, whatever its name or value, is
 * passed on to one weakly held PolicyChangeListener.
 */
package com.solmetro.launcher.policy;

import com.solmetro.launcher.controller.LauncherItem;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

public class PackagePolicyFilter implements SessionManager.Listener {

    private WeakReference<PolicyChangeListener> listener;
    private SessionManager manager;

    /**
     * Keys are policy names passed to SessionManager.isEnabled; matches() requires the whole
     * package name to fit the pattern. A package that matches no pattern is allowed.
     */
    private static final Map<String, Pattern> PATTERNS = new HashMap<String, Pattern>() {{
        put("com.garrobex.feature.appstore", Pattern.compile("com\\.rim\\.mobilefusion\\.client(\\.dev)?\\.bbappStore"));
    }};

    public PackagePolicyFilter(SessionManager manager) {
        this.manager = manager;
        this.manager.addListener(this);
    }

    @Override
    public void onPolicyChanged(String policy, boolean value) {
        notifyListener();
    }

    public void refresh() {
        this.manager.refresh();
    }

    public synchronized boolean isAllowed(LauncherItem target) {
        for (String policyName : PATTERNS.keySet()) {
            if (PATTERNS.get(policyName).matcher(target.getPackageName()).matches()) {
                return manager.isEnabled(policyName);
            }
        }
        return true;
    }

    public void setListener(PolicyChangeListener listener) {
        this.listener = new WeakReference<>(listener);
    }

    public void notifyListener() {
        // The field is read once into a local, so the null check and get() work on the same
        // reference even if setListener runs meanwhile.
        WeakReference<PolicyChangeListener> ref = this.listener;
        PolicyChangeListener current = ref != null ? ref.get() : null;
        if (current != null) {
            current.onPoliciesChanged();
        }
    }
}
