package jp.lorvavo.nagisa.himitools.ui.top.advertise;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;

import java.util.List;

import jp.lorvavo.nagisa.himitools.R;

/**
 * Endless background of the ad belt. Every row shows the belt background image.
 */
public class ScrollAdBeltAdapter extends ArrayAdapter<Integer> {

	private List<Integer> list;

	public ScrollAdBeltAdapter(Context context, int resource, List<Integer> objects) {
		super(context, resource, objects);
		list = objects;
	}

	@Override
	public int getCount() {
		// Same as ScrollAdAdapter: Integer.MAX_VALUE rows so the background scrolls with the ads.
		return list.size() > 0 ? Integer.MAX_VALUE : 0;
	}

	@Override
	public Integer getItem(int position) {
		Integer item = null;
		if (list.size() > 0) {
			// Positions wrap onto the list.
			item = list.get(position % list.size());
		}
		return item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView view = (ImageView) convertView;
		if (view == null) {
			view = new ImageView(getContext());
			view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT));
			view.setScaleType(ImageView.ScaleType.FIT_XY);
			view.setImageResource(R.drawable.top_belt_bg);
		}
		return view;
	}
}
