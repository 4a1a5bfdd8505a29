// Stand-in of the container SDK (closed, not served): a service request that the container refuses.
package com.solmetro.gd.icc;

public class GDServiceException extends Exception {
    public GDServiceException(String message) {
        super(message);
    }
}
