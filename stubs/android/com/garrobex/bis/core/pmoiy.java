// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the analytics engine's interface with its status and push listeners.
package com.garrobex.bis.core;

public interface pmoiy {
    interface hbfhc {
        void wxau();

        void dbjc();

        void jwxax();

        void qkduk();
    }

    interface yfdke {
    }
}
