// Stand-in of the container SDK (closed, not served): an application or server offering a service,
// as listed in the stand-in's settings file.
package com.solmetro.gd;

import android.graphics.Bitmap;

import java.util.List;

public class GDServiceProvider {
    private final String identifier;
    private final String name;
    private final String address;
    private final String version;
    private final List<GDAppServer> serverCluster;

    public GDServiceProvider(String identifier, String name, String address, String version, List<GDAppServer> serverCluster) {
        this.identifier = identifier;
        this.name = name;
        this.address = address;
        this.version = version;
        this.serverCluster = serverCluster;
    }

    public String getIdentifier() {
        return identifier;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getVersion() {
        return version;
    }

    /** The stand-in holds no application icons. */
    public Bitmap getIcon() {
        return null;
    }

    public List<GDAppServer> getServerCluster() {
        return serverCluster;
    }
}
