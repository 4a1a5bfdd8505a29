// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the second sink of the analytics server in use.
package com.solmetro.gd.fwwhw;

public class hbfhc {
    private static String server;

    public static void dbjc(String host, int port) {
        server = host + ":" + port;
    }
}
