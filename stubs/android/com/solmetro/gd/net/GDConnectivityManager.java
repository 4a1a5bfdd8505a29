// Stand-in of the container SDK (closed, not served): the container's network state. The stand-in has
// no push server, so its push channel is never available.
package com.solmetro.gd.net;

public class GDConnectivityManager {
    public static GDNetworkInfo getActiveNetworkInfo() {
        return new GDNetworkInfo(false);
    }
}
