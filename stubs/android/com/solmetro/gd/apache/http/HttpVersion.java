// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http;

public final class HttpVersion {
    public static final org.apache.http.HttpVersion HTTP_1_1 = org.apache.http.HttpVersion.HTTP_1_1;

    private HttpVersion() {
    }
}
