// Stand-in of the container SDK (closed, not served): answer to an entitlement look-up.
package com.solmetro.gd;

import java.util.List;

public interface GDEntitlementVersionsRequestCallback {
    void onReceivedEntitlementVersions(int requestId, int result, List<GDVersion> versions);
}
