// Stand-in of the container SDK (closed, not served): one look at the container's network state.
package com.solmetro.gd.net;

public class GDNetworkInfo {
    private final boolean pushChannelAvailable;

    GDNetworkInfo(boolean pushChannelAvailable) {
        this.pushChannelAvailable = pushChannelAvailable;
    }

    public boolean isPushChannelAvailable() {
        return pushChannelAvailable;
    }
}
