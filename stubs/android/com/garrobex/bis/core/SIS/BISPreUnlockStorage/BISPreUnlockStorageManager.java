// Stand-in of the container SDK (closed, not served): the engine's store readable before unlock,
// here boolean values in the app's storage.
package com.garrobex.bis.core.SIS.BISPreUnlockStorage;

import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

public class BISPreUnlockStorageManager {
    private SharedPreferences prefs() {
        return GDAndroid.getInstance().getGDSharedPreferences("container_preunlock", 0);
    }

    public boolean dbjc(String key) {
        return prefs().getBoolean(key, false);
    }

    public boolean jwxax(String key) {
        return prefs().getBoolean(key, false);
    }

    public void dbjc(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
