// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.client.methods;

import com.solmetro.gd.apache.http.Header;
import com.solmetro.gd.apache.http.message.BasicHeader;

public abstract class HttpRequestBase extends org.apache.http.client.methods.HttpRequestBase implements HttpUriRequest {
    @Override
    public Header[] getAllHeaders() {
        return BasicHeader.of(super.getAllHeaders());
    }
}
