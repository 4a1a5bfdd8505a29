package com.solmetro.launcher.utils;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.GDServiceType;

/**
 * The container's facts that launcher services need.
 */
public final class ServiceUtils {

    public static final String SERVICE_VERSION = "1.0.0.0";

    private ServiceUtils() {
    }

    /**
     * The signed-in user, from the container's application config ("userId").
     */
    public static String getUserId() {
        Object userId = GDAndroid.getInstance().getApplicationConfig().get("userId");
        return userId == null ? null : userId.toString();
    }

    /**
     * True when the container knows a server that offers the service.
     */
    public static boolean isServiceAvailable(String serviceId) {
        return !GDAndroid.getInstance().getServiceProvidersFor(serviceId, SERVICE_VERSION,
                GDServiceType.GD_SERVICE_TYPE_SERVER).isEmpty();
    }
}
