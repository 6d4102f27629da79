/*
 * Keeps bitmaps by URL in one LruCache, where each entry weighs its byte count and the least
 * recently used entries are dropped once the limit is passed.
 */
package imagecache;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * The image loader's memory cache: one shared LRU of bitmaps sized by their bytes (an eighth of
 * the heap).
 */
public final class BitmapCache implements ImageLoader.ImageCache {

    /**
     * The holder class delays creating the cache until INSTANCE is first read.
     */
    public static final class Holder {
        public static final BitmapCache INSTANCE = new BitmapCache();
    }

    private final LruCache<String, Bitmap> cache =
            new LruCache<String, Bitmap>((int) (Runtime.getRuntime().maxMemory() / 8)) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    return value.getByteCount();
                }
            };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
