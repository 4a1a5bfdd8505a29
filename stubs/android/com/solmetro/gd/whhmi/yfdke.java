// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: a text check (null or blank).
package com.solmetro.gd.whhmi;

public class yfdke {
    public static boolean qkduk(String text) {
        return text == null || text.trim().isEmpty();
    }
}
