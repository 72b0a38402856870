/*
 * GridView whose setColumnCount forwards to setNumColumns; its two-argument constructor lets it be
 * inflated from layout XML.
 */
package jp.lorvavo.nagisa.himitools.view.folder;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Grid of the folder screen with setColumnCount equal-width columns. The adapter lays out
 * each day as a row of its header and blank cells, then rows of photos.
 */
public class StaggeredGridView extends GridView {

	public StaggeredGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 列数を設定
	 */
	public void setColumnCount(int columnCount) {
		setNumColumns(columnCount);
	}
}
