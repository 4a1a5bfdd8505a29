// Stand-in of the container SDK (closed, not served): whether the container has authorized the app.
package com.solmetro.gd.containerstate;

import com.solmetro.gd.GDAndroid;

public class ContainerState {
    public Boolean isAuthorized() {
        return GDAndroid.getInstance().isAuthorized();
    }
}
