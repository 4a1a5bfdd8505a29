// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.client;

import com.solmetro.gd.apache.http.HttpResponse;

import org.apache.http.client.methods.HttpUriRequest;

import java.io.IOException;

public interface HttpClient extends org.apache.http.client.HttpClient {
    @Override
    HttpResponse execute(HttpUriRequest request) throws IOException;
}
