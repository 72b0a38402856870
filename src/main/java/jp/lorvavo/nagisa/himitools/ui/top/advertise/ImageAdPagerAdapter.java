/*
 * Builds a swipeable pager of image ads with one inflated page per list entry, each showing a
 * progress bar until its image arrives through the supplied Volley ImageLoader. instantiateItem
 * inflates the page, starts the image request with a listener from getImageListener, and attaches
 * a click handler only if a listener is already set, so setOnItemClickedListener must be called
 * before pages are created. The page view itself is the pager's key object, which isViewFromObject
 * and destroyItem rely on.
 */
package jp.lorvavo.nagisa.himitools.ui.top.advertise;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.advertise.ImageAd;

public class ImageAdPagerAdapter extends PagerAdapter {

	private LayoutInflater layoutInflater;
	private List<ImageAd> imageAdList;
	private RequestQueue queue;
	private ImageLoader loader;
	/**
	 * Null until setOnItemClickedListener is called; it is read again at click time, so pages that
	 * already have a handler use a later replacement.
	 */
	private OnItemClickedListener listener;

	public ImageAdPagerAdapter(Context context, List<ImageAd> imageAdList, RequestQueue queue, ImageLoader loader) {
		this.layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.imageAdList = imageAdList;
		this.queue = queue;
		this.loader = loader;
	}

	public void setOnItemClickedListener(OnItemClickedListener listener) {
		this.listener = listener;
	}

	@Override
	public int getCount() {
		return imageAdList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = layoutInflater.inflate(R.layout.image_ad_pager, null);
		final ImageAd imageAd = imageAdList.get(position);
		ImageView imageView = (ImageView) view.findViewById(R.id.image_ad_image);
		ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.image_ad_progress);
		ImageLoader.ImageListener listener = getImageListener(imageView, progressBar, R.drawable.common_ad_pager_sample);
		// Volley can call onResponse at once with a null bitmap on a cache miss; the listener
		// ignores that call, so the progress bar stays until the real response.
		loader.get(imageAd.getImageUrl(), listener);
		// リスナーがセットされていれば
		if (this.listener != null) {
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ImageAdPagerAdapter.this.listener.onClick(imageAd);
				}
			});
		}
		// The same view is added and returned as the key object, and destroyItem later removes it.
		container.addView(view);
		return view;
	}

	private ImageLoader.ImageListener getImageListener(final ImageView view, final ProgressBar progress, final int defaultImageResId) {
		return new ImageLoader.ImageListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A zero resource id skips the fallback image, but the progress bar is still
				// hidden.
				if (defaultImageResId != 0) {
					view.setImageResource(defaultImageResId);
				}
				view.setVisibility(View.VISIBLE);
				progress.setVisibility(View.GONE);
			}

			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				if (response.getBitmap() != null) {
					view.setImageBitmap(response.getBitmap());
					view.setVisibility(View.VISIBLE);
					progress.setVisibility(View.GONE);
				}
			}
		};
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	public static interface OnItemClickedListener {
		public void onClick(ImageAd imageAd);
	}
}
