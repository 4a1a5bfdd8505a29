// Stand-in of the container SDK (closed, not served): the container's log upload. The stand-in has
// no log server, so an upload is refused.
package com.solmetro.gd.log;

import android.util.Log;

public class GDLogManager {
    private static final GDLogManager instance = new GDLogManager();

    public static GDLogManager getInstance() {
        return instance;
    }

    public boolean startUpload() {
        Log.i("GDLogManager", "no log server in the container stand-in; nothing uploaded");
        return false;
    }
}
