// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: access to the engine's stores.
package com.garrobex.bis.core;

import com.garrobex.bis.core.SIS.BISPreUnlockStorage.BISPreUnlockStorageManager;

public class yfdke {
    private static final BISPreUnlockStorageManager storage = new BISPreUnlockStorageManager();
    private static final com.solmetro.gd.whhmi.pmoiy preferences = new com.solmetro.gd.whhmi.pmoiy();

    public static BISPreUnlockStorageManager sbesx() {
        return storage;
    }

    public static com.solmetro.gd.whhmi.pmoiy wpejt() {
        return preferences;
    }
}
