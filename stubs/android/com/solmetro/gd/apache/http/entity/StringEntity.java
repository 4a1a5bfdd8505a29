// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.entity;

import java.io.UnsupportedEncodingException;

public class StringEntity extends org.apache.http.entity.StringEntity {
    public StringEntity(String content) throws UnsupportedEncodingException {
        super(content);
    }
}
