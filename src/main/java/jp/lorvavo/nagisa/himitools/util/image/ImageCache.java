/*
 * Builds a BitmapCache whose limit comes from ImageCacheParams, and logs the cache's name and size
 * once when it is created; ImageCacheParams carries only what the constructor reads.
 */
package jp.lorvavo.nagisa.himitools.util.image;

import android.content.Context;
import android.util.Log;

import jp.lorvavo.nagisa.himitools.util.common.BitmapCache;

/**
 * 画像のメモリキャッシュ. A BitmapCache sized in kB by ImageCacheParams; ImageFetcher's Volley
 * ImageLoader keeps its scaled bitmaps here.
 */
public class ImageCache extends BitmapCache {

	private static final String TAG = "ImageCache";

	/**
	 * Settings of one cache.
	 */
	public static class ImageCacheParams {
		/** Names the cache in the log. */
		public String uniqueName;
		/** Cache size in kB. */
		public int memCacheSize;

		public ImageCacheParams(Context context, String uniqueName) {
			this.uniqueName = uniqueName;
		}

		/**
		 * Sizes the cache to a share of the heap the VM may use; for example, 0.25f with a 64MB
		 * heap gives 16384 kB.
		 *
		 * @param percent share of the heap, e.g. 0.25f
		 */
		public void setMemCacheSizePercent(float percent) {
			memCacheSize = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	/**
	 * memCacheSize must be positive by now, so setMemCacheSizePercent has to run first: LruCache
	 * rejects a size of 0 or less, and 0 is the field's default.
	 */
	public ImageCache(ImageCacheParams cacheParams) {
		super(cacheParams.memCacheSize);
		Log.d(TAG, "Memory cache " + cacheParams.uniqueName + " created (size = " + cacheParams.memCacheSize + "kB)");
	}
}
