// Stand-in of the container SDK (closed, not served): answer to a device id request.
package com.solmetro.gt.deviceid;

public interface BBDDeviceIDCallback {
    void onDeviceID(String id);
}
