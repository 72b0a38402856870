/*
 * ViewPager whose touch interception swallows IllegalArgumentException and reports that it did not
 * intercept.
 */
package jp.lorvavo.nagisa.himitools.view.photoview;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager that ignores the IllegalArgumentException ("pointerIndex out of range") its touch
 * interception can throw when pointers of a zooming page get mixed up.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			// Only interception is wrapped; onTouchEvent is inherited unchanged.
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			// the gesture is left to the page
			return false;
		}
	}
}
