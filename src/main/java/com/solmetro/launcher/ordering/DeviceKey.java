/*
 * Builds a per-device key as MANUFACTURER_MODEL, with non-alphanumerics stripped and
 * English-locale uppercase; for example, Acme Co. and X-1 give ACMECO_X1.
 */
package com.solmetro.launcher.ordering;

import android.os.Build;

import java.util.Locale;

class DeviceKey {
     private static String sanitize(String source) {
        return source.replaceAll("[^A-Za-z0-9]","");
    }

    static final String deviceKey = String.format("%s_%s", sanitize(Build.MANUFACTURER).toUpperCase(Locale.ENGLISH),
            sanitize(Build.MODEL).toUpperCase(Locale.ENGLISH));
}
