// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: a status listener that is also told of the enterprise id's activation.
package com.solmetro.gd.ujgjo;

public class yfdke {
    public interface ooowe extends com.garrobex.bis.core.pmoiy.hbfhc {
        void ztwf();
    }
}
