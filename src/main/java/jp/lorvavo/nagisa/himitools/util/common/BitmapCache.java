/*
 * Keeps decoded bitmaps in memory under their URL for Volley's ImageLoader; getBitmap and
 * putBitmap pass straight to one LruCache, which evicts the least recently used bitmaps once their
 * summed size in kB passes the limit.
 */
package jp.lorvavo.nagisa.himitools.util.common;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Volley の画像メモリキャッシュ. The cache is sized in kB, by default to an eighth of the heap the
 * VM may use.
 */
public class BitmapCache implements ImageLoader.ImageCache {

	private LruCache<String, Bitmap> mCache;

	public BitmapCache() {
		// For example, a 64MB heap gives 67108864 / 1024 / 8 = 8192 kB.
		this((int) (Runtime.getRuntime().maxMemory() / 1024 / 8));
	}

	protected BitmapCache(int maxSizeKb) {
		mCache = new LruCache<String, Bitmap>(maxSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// At least 1 so that tiny bitmaps still count.
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	@Override
	public Bitmap getBitmap(String url) {
		return mCache.get(url);
	}

	@Override
	public void putBitmap(String url, Bitmap bitmap) {
		mCache.put(url, bitmap);
	}
}
