/*
 * Non-instantiable holder for a tile priority function that returns 0 for every tile.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

public class PageTileScheduler
{

    private PageTileScheduler()
    {
        throw new IllegalStateException();
    }

    static double getPriority(PageBitmapRegion tile, final ValnoRoPDFView docView)
    {
        return 0;
    }


}
