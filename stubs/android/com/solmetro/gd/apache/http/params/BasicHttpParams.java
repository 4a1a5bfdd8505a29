// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.params;

public class BasicHttpParams extends org.apache.http.params.BasicHttpParams {
}
