// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the analytics server in use.
package com.solmetro.gd.zwn;

public class mjbm {
    public static class hbfhc {
        public static String jwxax;
    }

    public static void dbjc(String host, int port) {
        hbfhc.jwxax = host + ":" + port;
    }
}
