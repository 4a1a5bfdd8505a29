// Stand-in for Firebase Cloud Messaging's RemoteMessage (firebase-messaging is not served): one
// push message, its data the string extras that the message service was started with (a map the
// receiver may write into, as Firebase's is).
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private final Map<String, String> mData = new HashMap<>();

    public RemoteMessage(Bundle bundle) {
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                Object value = bundle.get(key);
                if (value instanceof String) {
                    mData.put(key, (String) value);
                }
            }
        }
    }

    public Map<String, String> getData() {
        return mData;
    }
}
