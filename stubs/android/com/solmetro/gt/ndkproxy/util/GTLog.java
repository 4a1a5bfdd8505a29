// Stand-in of the container SDK (closed, not served): the container's native log, written to
// android.util.Log (level 12 and below as errors).
package com.solmetro.gt.ndkproxy.util;

import android.util.Log;

public class GTLog {
    public static void DBGPRINTF(int level, String message) {
        DBGPRINTF(level, message, null);
    }

    public static void DBGPRINTF(int level, String message, Throwable error) {
        if (level <= 12) {
            Log.e("GTLog", message, error);
        } else {
            Log.d("GTLog", message, error);
        }
    }
}
