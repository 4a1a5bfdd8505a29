// Stand-in of the container SDK (closed, not served): one server of a service provider's cluster.
package com.solmetro.gd;

public class GDAppServer {
    public String server;
    public int port;
    public int priority;

    public GDAppServer(String server, int port, int priority) {
        this.server = server;
        this.port = port;
        this.priority = priority;
    }
}
