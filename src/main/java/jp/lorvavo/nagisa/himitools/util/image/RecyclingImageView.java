/*
 * Adds nothing to ImageView; with only the Context constructor, it is built in code, not inflated
 * from XML.
 */
package jp.lorvavo.nagisa.himitools.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView for the sticker grid's cells, which the grid recycles.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}
}
