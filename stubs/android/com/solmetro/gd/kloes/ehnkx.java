// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the container's detail log, written to android.util.Log at debug level.
package com.solmetro.gd.kloes;

import android.util.Log;

public class ehnkx {
    public static void wxau(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }

    public static void jwxax(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }

    public static void qkduk(Class<?> source, String message) {
        Log.d(source.getSimpleName(), message);
    }
}
