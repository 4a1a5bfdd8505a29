// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.client.entity;

import java.io.UnsupportedEncodingException;
import java.util.List;

public class UrlEncodedFormEntity extends org.apache.http.client.entity.UrlEncodedFormEntity {
    public UrlEncodedFormEntity(List<? extends org.apache.http.NameValuePair> parameters, String charset)
            throws UnsupportedEncodingException {
        super(parameters, charset);
    }
}
