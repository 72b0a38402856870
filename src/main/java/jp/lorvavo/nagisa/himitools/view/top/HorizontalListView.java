/*
 * A side-scrolling AdapterView that lays its rows out left to right from mDisplayOffset and moves
 * them only in onLayout. scrollTo starts a Scroller. Each layout then reads the Scroller's current
 * x, shifts mDisplayOffset by the distance moved, recycles rows that left the view, and adds rows
 * on the right from the adapter. It places them and, while the scroll runs, posts another
 * requestLayout. Rows are added only on the right, and taps go through a GestureDetector to
 * performItemClick.
 */
package jp.lorvavo.nagisa.himitools.view.top;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Horizontally scrolling list that makes only the rows it shows, so an adapter may report
 * Integer.MAX_VALUE rows. It moves only by scrollTo(x, duration).
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	/**
	 * Hears a change of the first visible row.
	 */
	public interface OnFirstChangedListener {
		void onFirstVisibleChanged(View v, int position);
	}

	private ListAdapter mAdapter;
	private OnFirstChangedListener mOnFirstChangedListener;

	/** adapter position of the first child */
	private int mFirstPosition = 0;
	/** left edge of the first child, 0 or less */
	private int mDisplayOffset = 0;
	/** scroll position the children are laid out at */
	private int mCurrentX = 0;
	/** scroll position of the next layout */
	private int mNextX = 0;
	/** first visible row last told to the listener */
	private int mNotifiedFirstPosition = 0;

	private Scroller mScroller;
	private GestureDetector mGesture;
	/** rows scrolled out, given back to the adapter as convertView */
	private final Queue<View> mRecycled = new LinkedList<View>();

	/** lays out the next frame of a running scroll */
	private final Runnable mRequestLayout = new Runnable() {
		@Override
		public void run() {
			requestLayout();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Returning true for the down event lets the detector see the later up event and
				// report the tap.
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// the tapped row is handed to the OnItemClickListener
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// Children always hold consecutive positions starting at mFirstPosition,
						// so the index plus mFirstPosition is the adapter position.
						int position = mFirstPosition + i;
						performItemClick(child, position, mAdapter.getItemId(position));
						return true;
					}
				}
				return false;
			}
		});
	}

	public void setOnFirstChangedListener(OnFirstChangedListener listener) {
		mOnFirstChangedListener = listener;
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	/**
	 * The rows start at the left edge from the current scroll position, so a belt that is
	 * already moving goes on without a jump.
	 */
	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter;
		removeAllViewsInLayout();
		// Views of the old adapter are dropped together with the children, so the new adapter is
		// never handed one as convertView; mCurrentX and mNextX are kept.
		mRecycled.clear();
		mFirstPosition = 0;
		mDisplayOffset = 0;
		mNotifiedFirstPosition = 0;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		// rows are never selected
		return null;
	}

	@Override
	public void setSelection(int position) {
		throw new UnsupportedOperationException("HorizontalListView has no selection");
	}

	/**
	 * Smooth scroll: moves to x over duration ms. It overrides View#scrollTo(int, int), whose
	 * second argument is here the duration.
	 */
	@Override
	public void scrollTo(int x, int duration) {
		// The scroll starts from mNextX, where the last layout left off, so a new scroll during a
		// running one continues from the current frame; for example, mNextX 300 and x 1000 over
		// 500 ms moves 700 px.
		mScroller.startScroll(mNextX, 0, x - mNextX, 0, duration);
		requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every touch goes to the detector, whose listener handles only down and tap, so drags and
		// flings do not scroll.
		return mGesture.onTouchEvent(event);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		// computeScrollOffset advances the Scroller to the current time and returns false once it
		// has finished, leaving mNextX at the end of the last scroll.
		if (mScroller.computeScrollOffset()) {
			mNextX = mScroller.getCurrX();
		}
		// the children move left by the distance scrolled since the last layout
		mDisplayOffset += mCurrentX - mNextX;
		mCurrentX = mNextX;

		if (mAdapter != null) {
			// rows whose content changed get their new size
			for (int i = 0; i < getChildCount(); i++) {
				measureRow(getChildAt(i));
			}
			removeHiddenRows();
			fillRight();
			positionRows();
			notifyFirstChanged();
		}

		// While the Scroller runs, each layout posts the next one, so the animation is a chain of
		// layouts that ends by itself once isFinished is true.
		if (!mScroller.isFinished()) {
			post(mRequestLayout);
		}
	}

	/** drops the rows that went out on either side */
	private void removeHiddenRows() {
		// Example: offset -130 and a first row 100 wide give -30, which is at most 0, so the row
		// goes, the offset becomes -30 and mFirstPosition grows by one.
		while (getChildCount() > 0 && mDisplayOffset + getChildAt(0).getMeasuredWidth() <= 0) {
			mDisplayOffset += getChildAt(0).getMeasuredWidth();
			mFirstPosition++;
			recycle(0);
		}
		int rightEdge = mDisplayOffset;
		int count = 0;
		// Counts the rows needed to reach the right edge; any rows after them lie wholly off
		// screen and are recycled from the end.
		while (count < getChildCount() && rightEdge < getWidth()) {
			rightEdge += getChildAt(count).getMeasuredWidth();
			count++;
		}
		while (getChildCount() > count) {
			recycle(getChildCount() - 1);
		}
	}

	/** adds rows after the last one while there is room on the right */
	private void fillRight() {
		int rightEdge = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			rightEdge += getChildAt(i).getMeasuredWidth();
		}
		int position = mFirstPosition + getChildCount();
		// The adapter count bounds the loop, so a count of Integer.MAX_VALUE costs nothing extra.
		// A row of width 0 stops the fill, since rightEdge would otherwise never grow and the loop
		// would run up to the count.
		while (rightEdge < getWidth() && position < mAdapter.getCount()) {
			View child = addRow(position);
			int width = child.getMeasuredWidth();
			rightEdge += width;
			position++;
			if (width == 0) {
				break;
			}
		}
	}

	private void positionRows() {
		int x = mDisplayOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getMeasuredWidth();
			child.layout(x, 0, x + width, child.getMeasuredHeight());
			x += width;
		}
	}

	private void notifyFirstChanged() {
		// After setAdapter, position 0 counts as already reported, so the first row of a new
		// adapter is not announced until it changes.
		if (getChildCount() > 0 && mFirstPosition != mNotifiedFirstPosition) {
			mNotifiedFirstPosition = mFirstPosition;
			if (mOnFirstChangedListener != null) {
				mOnFirstChangedListener.onFirstVisibleChanged(getChildAt(0), mFirstPosition);
			}
		}
	}

	/** makes the row at that adapter position and adds it last */
	private View addRow(int position) {
		// The convertView is whichever row was recycled earliest, of any position, or null when
		// the queue is empty.
		View child = mAdapter.getView(position, mRecycled.poll(), this);
		LayoutParams params = child.getLayoutParams();
		if (params == null) {
			// Rows without layout params take their own width and the full height.
			params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		}
		addViewInLayout(child, -1, params, true);
		measureRow(child);
		return child;
	}

	/** a row's width is its own, at most the view's; its height follows its layout params */
	private void measureRow(View child) {
		LayoutParams params = child.getLayoutParams();
		int widthSpec;
		if (params.width >= 0) {
			widthSpec = MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY);
		} else if (params.width == LayoutParams.MATCH_PARENT) {
			widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		} else {
			widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST);
		}
		// getChildMeasureSpec maps MATCH_PARENT to exactly the view's height, WRAP_CONTENT to at
		// most that height, and a fixed height to exactly itself.
		int heightSpec = getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0,
				params.height);
		child.measure(widthSpec, heightSpec);
	}

	private void recycle(int index) {
		View child = getChildAt(index);
		removeViewInLayout(child);
		mRecycled.offer(child);
	}
}
