// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.message;

import com.solmetro.gd.apache.http.NameValuePair;

public class BasicNameValuePair extends org.apache.http.message.BasicNameValuePair implements NameValuePair {
    public BasicNameValuePair(String name, String value) {
        super(name, value);
    }
}
