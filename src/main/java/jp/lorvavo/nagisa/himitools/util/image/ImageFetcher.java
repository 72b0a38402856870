/*
 * Loads remote images into ImageViews. The constructor opens one Volley request queue, and
 * addImageCache puts an ImageLoader over that queue, backed by a new ImageCache. loadImage then
 * asks the loader for the URL, scaled to at most imageSize on each side. Each ImageListener holds
 * one target view and sets whatever bitmap Volley hands back.
 */
package jp.lorvavo.nagisa.himitools.util.image;

import android.content.Context;
import android.widget.ImageView;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * リモート画像の取得. Volley fetches each image, scaled down to fit imageSize square, and keeps it
 * in the ImageCache given by addImageCache.
 */
public class ImageFetcher {

	private int mImageSize;

	private RequestQueue mRequestQueue;

	private ImageLoader mImageLoader;

	/**
	 * @param imageSize largest width and height of a loaded image in pixels
	 */
	public ImageFetcher(Context context, int imageSize) {
		mImageSize = imageSize;
		mRequestQueue = Volley.newRequestQueue(context);
	}

	/**
	 * Must be called before loadImage.
	 */
	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		// Until this runs, mImageLoader is null and loadImage throws NullPointerException; a
		// second call replaces the loader and starts with an empty cache.
		mImageLoader = new ImageLoader(mRequestQueue, new ImageCache(cacheParams));
	}

	/**
	 * Loads url into imageView, from the cache at once when it is there. Call on the UI thread.
	 */
	public void loadImage(String url, ImageView imageView) {
		mImageLoader.get(url, new ImageListener(imageView), mImageSize, mImageSize);
	}

	/**
	 * Shows the loaded bitmap. Volley answers once at once (null bitmap while the image is not
	 * cached, which clears the view) and once more when the image arrives.
	 */
	private static class ImageListener implements ImageLoader.ImageListener {
		private ImageView mImageView;

		ImageListener(ImageView imageView) {
			mImageView = imageView;
		}

		@Override
		public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
			mImageView.setImageBitmap(response.getBitmap());
		}

		@Override
		public void onErrorResponse(VolleyError error) {
			// A failure is only printed; the view keeps whatever the immediate response left in
			// it.
			error.printStackTrace();
		}
	}
}
