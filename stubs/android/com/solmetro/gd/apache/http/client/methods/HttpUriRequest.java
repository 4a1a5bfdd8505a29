// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.client.methods;

public interface HttpUriRequest extends org.apache.http.client.methods.HttpUriRequest {
}
