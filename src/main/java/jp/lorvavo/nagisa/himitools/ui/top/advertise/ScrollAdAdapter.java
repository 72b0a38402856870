/*
 * Feeds a list view an endless belt of ad rows. getCount reports Integer.MAX_VALUE for any
 * non-empty list, and getItem wraps the position back into the list, so scrolling repeats the ads.
 * getView inflates a fresh row each time, sets its title, loads its icon through the ImageLoader
 * and fades in the row at position 0 after a short delay.
 */
package jp.lorvavo.nagisa.himitools.ui.top.advertise;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;

import java.util.List;

import jp.lorvavo.nagisa.himitools.R;

import net.adcrops.sdk.data.AdcAdData;

public class ScrollAdAdapter extends ArrayAdapter<AdcAdData> {

	private List<AdcAdData> list;

	private LayoutInflater inflater;
	private ImageLoader loader;

	public ScrollAdAdapter(Context context, List<AdcAdData> objects, ImageLoader loader) {
		super(context, 0, objects);
		list = objects;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.loader = loader;
	}

	@Override
	public int getCount() {
		// An empty list reports 0 rows, so the null that getItem returns for an empty list is not
		// reached through getView.
		return list.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public AdcAdData getItem(int position) {
		AdcAdData data = null;
		int pos;
		if (list.size() > 0) {
			// With 3 ads, position 7 gives 7 % 3 = 1, the second ad.
			pos = position % list.size();
			data = list.get(pos);
		}
		return data;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		final View view = inflater.inflate(R.layout.belt_ad_item, null);
		final AdcAdData item = getItem(position);
		TextView iconTitle = (TextView) view.findViewById(R.id.belt_ad_text);
		final ImageView iconImage = (ImageView) view.findViewById(R.id.belt_ad_icon);

		iconTitle.setText(item.getTitle());

		ImageLoader.ImageListener listener = new ImageLoader.ImageListener() {
			@Override
			public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
				// Sets whatever bitmap the container holds, including null on an immediate cache
				// miss, which leaves the icon blank until the real response.
				iconImage.setImageBitmap(response.getBitmap());
			}
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
		loader.get(item.getImageIcon(), listener);

		if (position == 0) {
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.belt_ad_fade);
					// Fill-after keeps the row in the animation's end state once the fade
					// finishes.
					animation.setFillAfter(true);
					view.startAnimation(animation);
				}
			}, 400L);
		}

		return view;
	}
}
