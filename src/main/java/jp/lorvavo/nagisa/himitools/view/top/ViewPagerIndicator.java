/*
 * Draws size dots of fixed dp radius and gap in one row, centred inside the padding, with the
 * current colour for the dot at position; setSize remeasures and redraws, while setPosition only
 * redraws.
 */
package jp.lorvavo.nagisa.himitools.view.top;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Row of dots, one per page of a pager; the dot of the current page has its own colour.
 */
public class ViewPagerIndicator extends View {

	/** dot colours */
	private static final int COLOR_CURRENT = 0xFF333333;
	private static final int COLOR_OTHER = 0xFFCCCCCC;

	/** dot radius and gap between dots in dp */
	private static final float RADIUS_DP = 4f;
	private static final float GAP_DP = 8f;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private float radius;
	private float gap;

	/** number of pages */
	private int size;
	/** current page */
	private int position;

	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		float density = getResources().getDisplayMetrics().density;
		// Converting once at construction keeps drawing in pixels; for example, density 2 gives a
		// radius of 8 px and a gap of 16 px.
		radius = RADIUS_DP * density;
		gap = GAP_DP * density;
	}

	/**
	 * ページ数を設定
	 */
	public void setSize(int size) {
		this.size = size;
		requestLayout();
		invalidate();
	}

	/**
	 * 現在のページを設定
	 */
	public void setPosition(int position) {
		this.position = position;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// the dots are centred in the view
		int innerWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		int innerHeight = getHeight() - getPaddingTop() - getPaddingBottom();
		// Example: 3 dots with radius 8 and gap 16 span 3*16 + 2*16 = 80 px, so in an inner width
		// of 200 the first centre sits at the left padding + 60 + 8.
		float x = getPaddingLeft() + (innerWidth - dotsWidth()) / 2 + radius;
		float y = getPaddingTop() + innerHeight / 2f;
		for (int i = 0; i < size; i++) {
			// A position outside 0 to size-1 leaves every dot in the other colour.
			paint.setColor(i == position ? COLOR_CURRENT : COLOR_OTHER);
			canvas.drawCircle(x, y, radius, paint);
			x += radius * 2 + gap;
		}
	}

	/** width taken by all dots */
	private float dotsWidth() {
		return size > 0 ? size * radius * 2 + (size - 1) * gap : 0;
	}
}
