// Stand-in of the container SDK (closed, not served): where the app's service listener is registered.
package com.solmetro.gd.icc;

public class GDService {
    private static GDServiceListener listener;

    public static synchronized void setServiceListener(GDServiceListener serviceListener) throws GDServiceException {
        if (serviceListener == null) {
            throw new GDServiceException("no service listener");
        }
        listener = serviceListener;
    }

    static synchronized GDServiceListener getServiceListener() {
        return listener;
    }
}
