// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: whether the device's security persona is on (never, in the stand-in) and a hex form of an id.
package com.garrobex.bis.core;

public class aqdzk {
    public static boolean wxau() {
        return false;
    }

    public static String wxau(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        StringBuilder text = new StringBuilder();
        for (byte b : bytes) {
            text.append(String.format("%02x", b));
        }
        return text.toString();
    }
}
