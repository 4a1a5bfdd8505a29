// Stand-in of the container SDK (closed, not served): the older name of the provider kinds.
package com.solmetro.gd;

public enum GDServiceProviderType {
    GDSERVICEPROVIDERAPPLICATION,
    GDSERVICEPROVIDERSERVER
}
