// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.conn.scheme;

import org.apache.http.conn.scheme.SocketFactory;

public class Scheme {
    private final org.apache.http.conn.scheme.Scheme scheme;

    public Scheme(String name, SocketFactory factory, int port) {
        scheme = new org.apache.http.conn.scheme.Scheme(name, factory, port);
    }

    org.apache.http.conn.scheme.Scheme unwrap() {
        return scheme;
    }
}
