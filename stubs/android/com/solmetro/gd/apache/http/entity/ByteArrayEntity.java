// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.entity;

public class ByteArrayEntity extends org.apache.http.entity.ByteArrayEntity {
    public ByteArrayEntity(byte[] content) {
        super(content);
    }
}
