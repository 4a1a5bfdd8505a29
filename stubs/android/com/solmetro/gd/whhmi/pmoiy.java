// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: boolean preferences kept in the app's storage.
package com.solmetro.gd.whhmi;

import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;

public class pmoiy {
    private SharedPreferences prefs() {
        return GDAndroid.getInstance().getGDSharedPreferences("container_analytics", 0);
    }

    public boolean qkduk(String key) {
        return prefs().getBoolean(key, false);
    }

    public void dbjc(String key, boolean value) {
        prefs().edit().putBoolean(key, value).apply();
    }

    /** Marks that the container has been authorized once. */
    public void dbjc() {
        dbjc("authorizedOnce", true);
    }

    public void clear() {
        prefs().edit().clear().apply();
    }
}
