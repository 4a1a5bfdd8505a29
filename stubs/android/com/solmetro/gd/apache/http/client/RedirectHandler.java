// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.client;

import com.solmetro.gd.apache.http.HttpResponse;
import com.solmetro.gd.apache.http.ProtocolException;
import com.solmetro.gd.apache.http.protocol.HttpContext;

import java.net.URI;

public interface RedirectHandler {
    boolean isRedirectRequested(HttpResponse response, HttpContext context);

    URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException;
}
