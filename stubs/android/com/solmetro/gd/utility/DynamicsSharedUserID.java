// Stand-in of the container SDK (closed, not served): an id of this container's user, shared by the
// container's apps. The stand-in makes a random one once and keeps it in the app's storage.
package com.solmetro.gd.utility;

import android.content.SharedPreferences;

import com.solmetro.gd.GDAndroid;
import com.solmetro.gd.error.GDNotAuthorizedError;

import java.util.UUID;

public class DynamicsSharedUserID {
    public String getDynamicsSharedUserID() {
        GDAndroid container = GDAndroid.getInstance();
        if (!container.isAuthorized()) {
            throw new GDNotAuthorizedError("container not authorized");
        }
        SharedPreferences prefs = container.getGDSharedPreferences("container", 0);
        String id = prefs.getString("sharedUserId", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("sharedUserId", id).apply();
        }
        return id;
    }
}
