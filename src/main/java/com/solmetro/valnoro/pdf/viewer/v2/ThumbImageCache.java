/*
 * Keeps page thumbnails in an LRU memory cache keyed by PageThumb.getKey(pageNumber) and weighted
 * by bitmap bytes. Each bitmap is recycled as its entry leaves the cache. Reads and writes lock on
 * the cache object; cleanup evicts everything and drops the cache, while clear only evicts.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.os.Build;

import androidx.collection.LruCache;

public class ThumbImageCache {

    private LruCache<String, PageThumb> mThumbMemoryCache;
    private static final String TAG = ThumbImageCache.class.getCanonicalName();

    public ThumbImageCache(int cacheSize) {
        init(cacheSize);
    }

    private void init(int cacheSize){
        // cacheSize is a byte budget, because sizeOf returns bytes.
        mThumbMemoryCache = new LruCache<String, PageThumb>(cacheSize) {
            @Override
            protected void entryRemoved(boolean evicted, String key, PageThumb oldValue, PageThumb newValue) {
                if (oldValue.thumb != null && !oldValue.thumb.isRecycled()) {
                    oldValue.thumb.recycle();
                    oldValue.thumb = null;
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }

            @Override
            protected int sizeOf(String key, PageThumb value) {
                int size = 0;
                if (value.thumb != null && !value.thumb.isRecycled()) {
                    size = getBitmapSize(value.thumb);
                }
                return size;
            }
        };
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // Row bytes times height, e.g. 100×200 ARGB_8888 gives 400×200 = 80000 bytes.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR1) {
            return bitmap.getRowBytes() * bitmap.getHeight();
        } else {
            return bitmap.getByteCount();
        }
    }


    public void addPageThumb(PageThumb thumb) {
        synchronized (mThumbMemoryCache){
            // Inserts only when absent, so a cached thumb is never replaced and recycled by a
            // duplicate put.
            if (getPageThumb(thumb.pageNumber) == null) {
                mThumbMemoryCache.put(PageThumb.getKey(thumb.pageNumber), thumb);
            }
        }
    }

    public PageThumb getPageThumb(int pageNumber) {
        synchronized (mThumbMemoryCache){
            return mThumbMemoryCache.get(PageThumb.getKey(pageNumber));
        }
    }

    public void cleanup() {

        // Reads the field once, then rechecks it under the lock, since another thread may have
        // nulled it.
        LruCache<String, PageThumb> cache = mThumbMemoryCache;
        if (cache == null) {
            return;
        }
        synchronized (cache) {
            if (mThumbMemoryCache != null) {
                mThumbMemoryCache.evictAll();
                mThumbMemoryCache = null;
            }
        }

    }

    /**
     * Total bytes as counted by sizeOf, not an entry count.
     */
    public int getSize() {
        return mThumbMemoryCache != null ? mThumbMemoryCache.size() : 0;
    }

    public void clear(){
        LruCache<String, PageThumb> cache = mThumbMemoryCache;
        if (cache == null) {
            return;
        }
        synchronized (cache){
            if (mThumbMemoryCache != null){
                mThumbMemoryCache.evictAll();
            }
        }
    }

}
