/*
 * Keeps rendered page regions in an LRU map keyed by strings and bounded by bitmap bytes, and
 * reserves one twentieth of the total budget for a separate thumbnail cache. When an entry leaves
 * the map, its bitmap is handed to a BitmapPool, which is exposed through getBitmaPool, instead of
 * being freed. All access to the map is synchronized on the map itself.
 */
package com.solmetro.valnoro.pdf.viewer.v2;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.SystemClock;
import android.util.Printer;

import androidx.collection.LruCache;

public class PageRegionCache {
    private static final String TAG = "PageImageCache";
    private LruCache<String, PageBitmapRegion> mPageMemoryCache;
    private static  int THUMBS_CACHE_RATIO = 20;
    private final BitmapPool mBitmapPool;
    private ThumbImageCache mThumbImageCache;

    public PageRegionCache(int cacheSize) {
        init(cacheSize);
        mBitmapPool = new BitmapPool();
    }

    private void init(int totalCacheSize) {
        // Example: a total of 20,000,000 gives 19,000,000 for regions and 1,000,000 for
        // thumbnails.
        final int cacheSize = totalCacheSize - totalCacheSize / THUMBS_CACHE_RATIO;
        mPageMemoryCache = new LruCache<String, PageBitmapRegion>(cacheSize) {
             @Override
             protected int sizeOf(String key, PageBitmapRegion pageRegionCache) {
                 // Sizes are in bytes, so the region budget is in bytes too.
                 final int bitmapSize = getBitmapSize(pageRegionCache.bitmap);
                 return bitmapSize;
             }

            @Override
            protected void entryRemoved(boolean evicted, String key, PageBitmapRegion oldValue, PageBitmapRegion newValue) {
                // Runs on eviction, replacement and evictAll. The bitmap goes to the pool and the
                // field is cleared, so the region reports itself unloaded and does not draw a
                // bitmap that is now being reused elsewhere.
                if (oldValue.bitmap != null && !oldValue.bitmap.isRecycled()) {
                    PageRegionCache.this.mBitmapPool.addBitmapForReuse(oldValue.bitmap);

                    oldValue.bitmap = null;
                }
                super.entryRemoved(evicted, key, oldValue, newValue);
            }
        };

        mThumbImageCache = new ThumbImageCache(totalCacheSize/THUMBS_CACHE_RATIO);
    }

    public static int getBitmapSize(Bitmap bitmap) {
        // getByteCount exists from API level 12; older levels compute rows times height.
        if (Build.VERSION.SDK_INT >= 12) {
            return bitmap.getByteCount();
        } else {
            return bitmap.getRowBytes() * bitmap.getHeight();
        }
    }

    public void addBitmapRegionToMemoryCache(String key, PageBitmapRegion pageRegion) {
            synchronized (mPageMemoryCache) {
                // Inserts only when the key is absent, so an existing entry and its bitmap are
                // kept. The lookup also marks that existing entry as recently used.
                if (getBitmapRegionFromMemCache(key) == null) {
                    mPageMemoryCache.put(key, pageRegion);
                }
            }
    }

    public PageBitmapRegion getBitmapRegionFromMemCache(String key) {
            synchronized (mPageMemoryCache) {
                return mPageMemoryCache.get(key);
            }
    }

    /**
     * evictAll runs first, so every region bitmap reaches the pool before the pool is cleaned. The
     * map is then null; getSize and clearRegionCache check for that, but add and get do not, so
     * they must not be called afterwards.
     */
    public void cleanup() {
        if (mPageMemoryCache != null) {
            synchronized (mPageMemoryCache) {
                mPageMemoryCache.evictAll();
            }

            mPageMemoryCache = null;
        }

        if (mBitmapPool != null) {
            mBitmapPool.cleanup();
        }
        if(mThumbImageCache != null) {
            mThumbImageCache.cleanup();
            mThumbImageCache = null;
        }
    }

    /**
     * Drops all regions, moving their bitmaps to the pool, but keeps the cache usable.
     */
    public void clearRegionCache() {
        if (mPageMemoryCache != null) {
            synchronized (mPageMemoryCache) {
                mPageMemoryCache.evictAll();
            }
        }
    }

    public void clearThumbsCache() {
        if(mThumbImageCache != null) {
            mThumbImageCache.clear();
        }
    }

    public int getSize() {
        return mPageMemoryCache != null ? mPageMemoryCache.size() : 0;
    }

    public BitmapPool getBitmaPool() {
        return mBitmapPool;
    }

    public void dump(Printer pr, String prefix) {
        pr.println(prefix + this + " @ " + SystemClock.uptimeMillis());

        if (mPageMemoryCache != null) {
            pr.println("Cache Elment Size:" + mPageMemoryCache.size());
        }

        if (mBitmapPool != null) {
            mBitmapPool.dump(pr, prefix);
        }
    }

    public ThumbImageCache getThumbImageCache() {
        return mThumbImageCache;
    }
}
