// Stand-in of the container SDK (closed, not served): the container's device id. The stand-in makes a
// random id once, keeps it in the app's storage and answers on the main thread.
package com.solmetro.gt.deviceid;

import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.solmetro.gd.GDAndroid;

import java.util.UUID;

public class BBDDeviceID {
    public void getBBDDeviceID(final BBDDeviceIDCallback callback, boolean single) {
        SharedPreferences prefs = GDAndroid.getInstance().getGDSharedPreferences("container", 0);
        String id = prefs.getString("deviceId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("deviceId", id).apply();
        }
        final String deviceId = id;
        new Handler(Looper.getMainLooper()).post(() -> callback.onDeviceID(deviceId));
    }
}
