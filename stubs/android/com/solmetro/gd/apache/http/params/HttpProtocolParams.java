// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.params;

import org.apache.http.ProtocolVersion;
import org.apache.http.params.HttpParams;

public final class HttpProtocolParams {
    private HttpProtocolParams() {
    }

    public static void setVersion(HttpParams params, ProtocolVersion version) {
        org.apache.http.params.HttpProtocolParams.setVersion(params, version);
    }

    public static void setContentCharset(HttpParams params, String charset) {
        org.apache.http.params.HttpProtocolParams.setContentCharset(params, charset);
    }
}
