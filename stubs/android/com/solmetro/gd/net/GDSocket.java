// Stand-in of the container SDK (closed, not served): a socket through the container's secure
// channel, here a plain java.net.Socket.
package com.solmetro.gd.net;

import java.net.Socket;

public class GDSocket extends Socket {
}
