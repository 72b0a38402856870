/*
 * Drives a three-page first-run tutorial shown in a ViewPager, which the adapter hides itself when
 * the user finishes. Each page shows its Tutorial picture. Every page but the last has a next
 * button that advances the pager by one. The last page has an OK button that records that first
 * boot is over and hides the pager.
 */
package jp.lorvavo.nagisa.himitools.ui.top.tutorial;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.R;
import jp.lorvavo.nagisa.himitools.model.tutorial.Tutorial;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

public class TutorialAdapter extends PagerAdapter {

	private Context context;
	private LayoutInflater inflater;
	/**
	 * Held so the page buttons can step forward and hide the whole tutorial.
	 */
	private ViewPager pager;
	private List<Tutorial> items;

	public TutorialAdapter(Context context, ViewPager pager) {
		this.context = context;
		this.pager = pager;
		this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.items = new ArrayList<Tutorial>();
		// Creates three entries, indexed 0 to 2; getCount and the last-page check both follow
		// items.size().
		for (int i = 0; i < 3; i++) {
			items.add(new Tutorial(context, i));
		}
	}

	@Override
	public Object instantiateItem(ViewGroup collection, int position) {
		RelativeLayout v = (RelativeLayout) inflater.inflate(R.layout.top_tutorial, null);
		Tutorial item = items.get(position);
		ImageView iv = (ImageView) v.findViewById(R.id.iv_tutorial_picture);
		ImageButton next = (ImageButton) v.findViewById(R.id.ib_top_tutorial_next);
		ImageButton ok = (ImageButton) v.findViewById(R.id.ib_top_tutorial_ok);

		iv.setImageResource(item.getPicId());

		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME, Context.MODE_PRIVATE);
				// A missing key reads as true, so the flag is written as false only once; commit
				// saves it synchronously before the pager is hidden.
				if (pref.getBoolean(PreferenceKey.IS_FIRST_BOOT, true)) {
					pref.edit().putBoolean(PreferenceKey.IS_FIRST_BOOT, false).commit();
				}
				pager.setVisibility(View.GONE);
			}
		});

		// With three items only position 2 shows OK, and positions 0 and 1 show next; INVISIBLE
		// keeps the hidden button's layout space.
		if (position == items.size() - 1) {
			ok.setVisibility(View.VISIBLE);
			next.setVisibility(View.INVISIBLE);
		} else {
			ok.setVisibility(View.INVISIBLE);
			next.setVisibility(View.VISIBLE);
			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only non-last pages get this listener, so stepping forward from the shown
					// page stays within the three pages.
					pager.setCurrentItem(pager.getCurrentItem() + 1);
				}
			});
		}

		collection.addView(v);
		return v;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

    @Override
    public void destroyItem(ViewGroup collection, int position, Object view) {
        collection.removeView((View) view);
    }
}
