// Stand-in of the container SDK (closed, not served): the container's Apache HTTP API, handing on to
// Apache HttpClient 4.5 / httpcore (org.apache.http).
package com.solmetro.gd.apache.http.conn.util;

public class InetAddressUtils {
    public static boolean isIPv4Address(String input) {
        return org.apache.http.conn.util.InetAddressUtils.isIPv4Address(input);
    }
}
