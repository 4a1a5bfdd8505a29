package com.garrobex.analytics.analyticsengine;

import android.content.SharedPreferences;
import android.util.Base64;

import com.solmetro.gd.GDAndroid;

import java.security.SecureRandom;

/**
 * The analytics id of this installation: 16 random bytes, made once and kept in the container's
 * storage.
 */
class BlackberryAnalytics {
    private static final BlackberryAnalytics instance = new BlackberryAnalytics();

    static BlackberryAnalytics getInstance() {
        return instance;
    }

    synchronized byte[] getBinaryId() {
        SharedPreferences prefs = GDAndroid.getInstance().getGDSharedPreferences("analytics", 0);
        String id = prefs.getString("binaryId", null);
        if (id == null) {
            byte[] bytes = new byte[16];
            new SecureRandom().nextBytes(bytes);
            id = Base64.encodeToString(bytes, Base64.NO_WRAP);
            prefs.edit().putString("binaryId", id).apply();
        }
        return Base64.decode(id, Base64.NO_WRAP);
    }
}
