// Stand-in of the container SDK (closed, not served): reasons carried by the LOCKED broadcast.
package com.solmetro.gd;

public enum GDAppResultCode {
    GDErrorNone,
    GDErrorBlocked
}
