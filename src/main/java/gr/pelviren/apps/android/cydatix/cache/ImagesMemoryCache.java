package gr.pelviren.apps.android.cydatix.cache;

import android.graphics.Bitmap;
import android.util.LruCache;

/**
 * Memory cache of decoded bitmaps, keyed by file path or image name. It holds up to an eighth of
 * the heap, counted in KB.
 */
public class ImagesMemoryCache {
    private LruCache<String, Bitmap> mMemoryCache;

    public ImagesMemoryCache() {
        final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
        mMemoryCache = new LruCache<String, Bitmap>(maxMemory / 8) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                return bitmap.getByteCount() / 1024;
            }
        };
    }

    /**
     * A null key or bitmap is ignored, so a failed decode can be passed straight in.
     */
    public void addBitmapToMemoryCache(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            mMemoryCache.put(key, bitmap);
        }
    }

    /**
     * Returns null when nothing is cached under the key.
     */
    public Bitmap getBitmapFromMemCache(String key) {
        return key == null ? null : mMemoryCache.get(key);
    }

    public void evictAll() {
        mMemoryCache.evictAll();
    }
}
