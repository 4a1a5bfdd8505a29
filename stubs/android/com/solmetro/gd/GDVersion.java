// Stand-in of the container SDK (closed, not served): a version of an entitlement or service.
package com.solmetro.gd;

public class GDVersion {
    private final String version;

    public GDVersion(String version) {
        this.version = version;
    }

    @Override
    public String toString() {
        return version;
    }
}
