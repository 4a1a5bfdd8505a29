// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the push-token handler: it keeps the last token or error that it was told.
package com.solmetro.gd.npgvd;

public class hzzdh implements com.garrobex.bis.core.pmoiy.yfdke {
    private String token;
    private int error;

    public synchronized void dbjc(String token) {
        this.token = token;
        this.error = 0;
    }

    public synchronized void qkduk(int error) {
        this.token = null;
        this.error = error;
    }

    public synchronized String getToken() {
        return token;
    }

    public synchronized int getError() {
        return error;
    }
}
