/*
 * Sizes each entry of ImageManager's memory cache in kilobytes, so the limit the owner passes to
 * the cache counts KB of bitmap pixel data.
 */
package com.valnovio.impp.storage;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

/**
 * @ClassName: BitmapLruCache
 * @Description: Lrucache触发的回调
 */
class BitmapLruCache extends LruCache {
    final ImageManager owner;

    BitmapLruCache(ImageManager owner, int cacheSize) {
        super(cacheSize);
        this.owner = owner;
    }

    @Override
    protected int sizeOf(Object key, Object value) {
        return sizeOfEntry((String) key, (CachedBitmap) value);
    }

    //in kb
    protected int sizeOfEntry(String key, CachedBitmap value) {
        Bitmap bitmap = value.getBitmap();
        // For example, 4000 row bytes times 300 rows is 1,200,000 bytes, which gives 1171 KB;
        // anything under 1 KB counts as 1.
        int bitMapByteCount = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
        return bitMapByteCount == 0 ? 1 : bitMapByteCount;
    }

}
