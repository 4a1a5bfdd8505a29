// Stand-in of the container SDK (closed, not served): a connection that the container's analytics uses.
package com.solmetro.gd.net;

public interface Connection {
}
