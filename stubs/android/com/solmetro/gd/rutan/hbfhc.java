// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: a holder of the flags and the server that the analytics engine hands to it.
package com.solmetro.gd.rutan;

import java.util.HashSet;
import java.util.Set;

public class hbfhc {
    private static final hbfhc instance = new hbfhc();
    private final Set<String> done = new HashSet<>();
    private boolean ran;
    private boolean activated;
    private String host;
    private int port;

    public static hbfhc tlske() {
        return instance;
    }

    public synchronized boolean dbjc(String key) {
        return done.contains(key);
    }

    public synchronized void qkduk() {
        ran = true;
    }

    public synchronized boolean jcpqe() {
        return ran;
    }

    public synchronized void dbjc(boolean value) {
        ran = value;
    }

    public synchronized void liflu() {
        activated = true;
    }

    public synchronized void dbjc(String host, int port) {
        this.host = host;
        this.port = port;
    }
}
