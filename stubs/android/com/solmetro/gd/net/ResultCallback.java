// Stand-in of the container SDK (closed, not served): the result of a container connection attempt.
package com.solmetro.gd.net;

public interface ResultCallback {
    void onResult(boolean success, int code, String message);
}
