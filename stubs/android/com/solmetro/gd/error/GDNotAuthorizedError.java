// Stand-in of the container SDK (closed, not served): thrown when a container call comes before authorization.
package com.solmetro.gd.error;

public class GDNotAuthorizedError extends RuntimeException {
    public GDNotAuthorizedError(String message) {
        super(message);
    }
}
