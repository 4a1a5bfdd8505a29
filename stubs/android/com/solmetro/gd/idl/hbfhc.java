// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: a holder of the network tasks' state; the stand-in runs no task and grants nothing.
package com.solmetro.gd.idl;

public class hbfhc {
    private static final hbfhc instance = new hbfhc();
    private int requests;

    public static hbfhc pqq() {
        return instance;
    }

    public synchronized void glwwi() {
        requests++;
    }

    public boolean kwm() {
        return false;
    }

    public boolean uxw() {
        return false;
    }
}
