// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the clean-up on a wipe: the stand-in's stored analytics state is cleared.
package com.solmetro.gd.whhmi;

public class hbfhc {
    private static final hbfhc instance = new hbfhc();

    public static hbfhc wxau() {
        return instance;
    }

    public void qkduk() {
        com.garrobex.bis.core.yfdke.wpejt().clear();
        com.garrobex.bis.core.yfdke.sbesx().clear();
    }
}
