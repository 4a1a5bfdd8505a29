/*
 * Declares per-page timing fields and an array of them, though nothing here sets or reads them.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

public class ValnoRoViewProfiler {

    private class PageProfile{
        long loadStartTime;
        long loadEndTime;
        long visibleTime;
        long FirstTileDrawStartTime;
        long lasTileDrawEndTime;

    }

    PageProfile[] mPageProfiles;
    public ValnoRoViewProfiler() {

    }

}
