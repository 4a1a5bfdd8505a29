// Stand-in of the container SDK (closed, not served): an internal class of the container under the
// name that the app calls, with the members that it calls only; plain behaviour, nothing decoded.
// Here: the network state handed to the analytics engine.
package com.solmetro.gd.oqpvt;

public interface yfdke {
    boolean tlske();
}
