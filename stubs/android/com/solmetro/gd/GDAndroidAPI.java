// Stand-in of the container SDK (closed, not served): the container calls that the analytics engine uses.
package com.solmetro.gd;

import android.content.BroadcastReceiver;
import android.content.IntentFilter;

import java.util.List;
import java.util.Map;

public interface GDAndroidAPI {
    Map<String, Object> getApplicationConfig();

    String getClientVersion();

    void getEntitlementVersions(String entitlementId, GDEntitlementVersionsRequestCallback callback);

    List<GDServiceProvider> getServiceProvidersFor(String serviceId, String version, GDServiceType type);

    void registerReceiver(BroadcastReceiver receiver, IntentFilter filter);

    void unregisterReceiver(BroadcastReceiver receiver);
}
