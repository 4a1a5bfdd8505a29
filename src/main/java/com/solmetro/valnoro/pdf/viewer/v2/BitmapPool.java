package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.os.SystemClock;
import android.util.Printer;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds bitmaps kept for reuse. Every change to the list is synchronized on the list itself.
 */
public class BitmapPool {

    private List<Bitmap> mResuableBitmapList = new ArrayList<Bitmap>();

    /**
     * Gets Bitmap available for reuse
     *
     * @return
     */
    public Bitmap getBitmap() {
        synchronized (mResuableBitmapList) {
            if (mResuableBitmapList.size() > 0) {
                // Hands out the oldest entry first. Returns null when the pool is empty, so the
                // caller must allocate a new bitmap itself.
                return mResuableBitmapList.remove(0);
            }
        }
        return null;
    }

    /**
     * Hold bitmap java reference, so it can be used for
     * next bitmap allocation
     *
     * @param bitmapRegion
     */
    public void addBitmapForReuse(Bitmap bitmapRegion) {
        synchronized (mResuableBitmapList) {
            // There is no duplicate check. The caller must not add a bitmap that is still in use
            // or already pooled.
            mResuableBitmapList.add(bitmapRegion);
        }
    }

    public int getSize() {
        // Read without the lock, so the size is only a snapshot.
        return mResuableBitmapList.size();
    }

    /**
     * Assumes all activities at visible canvas are already cancelled
     * by other manager components.
     */
    public void cleanup() {
        synchronized (mResuableBitmapList) {
            for (Bitmap bitmap : mResuableBitmapList) {
                // Recycling frees the pixel memory. Any bitmap still referenced elsewhere becomes
                // unusable, which is why drawing must already have stopped.
                bitmap.recycle();
            }
            mResuableBitmapList.clear();
        }
    }

    /**
     * Dump specific information of this view
     * probably it would print the current state
     * and variables.
     * @param outputPrinter Printer to print
     * @param prefixText   Text needs to be prepend for printing
     */
    public void dump(Printer outputPrinter, String prefixText) {
        outputPrinter.println(prefixText
                + this
                + " @ " + SystemClock.uptimeMillis());

        List<Bitmap> resuableBitmapList = this.mResuableBitmapList;
        if (resuableBitmapList != null) {
            synchronized (resuableBitmapList) {
                outputPrinter.println("Bimtap Pool size:"
                        + this.mResuableBitmapList.size());
            }
        }

    }
}
