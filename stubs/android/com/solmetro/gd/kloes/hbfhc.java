// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the container's log, written to android.util.Log.
package com.solmetro.gd.kloes;

import android.util.Log;

public class hbfhc {
    public static void wxau(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }

    public static void jwxax(Class<?> source, String message) {
        Log.i(source.getSimpleName(), message);
    }

    public static void dbjc(Class<?> source, String message) {
        Log.w(source.getSimpleName(), message);
    }

    public static void qkduk(Class<?> source, String message) {
        Log.e(source.getSimpleName(), message);
    }
}
