// Stand-in of the container SDK (closed, not served): the container's analytics connection. The
// stand-in has no analytics server, so a connect fails through the callback.
package com.solmetro.gd.analytics;

import com.solmetro.gd.net.Connection;
import com.solmetro.gd.net.ResultCallback;

class AnalyticsManager {
    void connect(String address, ResultCallback callback, ResultCallback next, Connection connection, boolean first) {
        if (callback != null) {
            callback.onResult(false, -1, "no analytics server in the container stand-in");
        }
    }
}
