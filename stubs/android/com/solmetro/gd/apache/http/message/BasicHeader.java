// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.message;

import com.solmetro.gd.apache.http.Header;

public class BasicHeader extends org.apache.http.message.BasicHeader implements Header {
    public BasicHeader(String name, String value) {
        super(name, value);
    }

    /** The container's form of headers read by httpcore. */
    public static Header of(org.apache.http.Header header) {
        return header == null || header instanceof Header ? (Header) header : new BasicHeader(header.getName(), header.getValue());
    }

    public static Header[] of(org.apache.http.Header[] headers) {
        Header[] result = new Header[headers.length];
        for (int i = 0; i < headers.length; i++) {
            result[i] = of(headers[i]);
        }
        return result;
    }
}
