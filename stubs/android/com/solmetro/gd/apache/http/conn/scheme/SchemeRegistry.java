// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.conn.scheme;

public class SchemeRegistry {
    private final org.apache.http.conn.scheme.SchemeRegistry registry = new org.apache.http.conn.scheme.SchemeRegistry();

    public void register(Scheme scheme) {
        registry.register(scheme.unwrap());
    }

    public org.apache.http.conn.scheme.SchemeRegistry unwrap() {
        return registry;
    }
}
