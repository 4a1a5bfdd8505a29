// Stand-in of the container SDK (closed, not served): kinds of service provider.
package com.solmetro.gd;

public enum GDServiceType {
    GD_SERVICE_TYPE_APPLICATION,
    GD_SERVICE_TYPE_SERVER
}
