// Stand-in of the container SDK (closed, not served): which app comes to the foreground on a request.
package com.solmetro.gd.icc;

public enum GDICCForegroundOptions {
    PreferMeInForeground,
    PreferPeerInForeground,
    NoForegroundPreference
}
