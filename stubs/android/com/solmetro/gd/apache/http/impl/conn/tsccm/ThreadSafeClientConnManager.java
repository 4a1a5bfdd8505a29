// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.impl.conn.tsccm;

import com.solmetro.gd.apache.http.conn.scheme.SchemeRegistry;

import org.apache.http.params.HttpParams;

public class ThreadSafeClientConnManager extends org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager {
    public ThreadSafeClientConnManager(HttpParams params, SchemeRegistry registry) {
        super(params, registry.unwrap());
    }
}
