package jp.lorvavo.nagisa.himitools.util.image;

import android.content.Context;
import android.widget.ImageView;

/**
 * ImageView for grid cells that are recycled; ImageFetcher cancels the load a recycled cell was
 * still waiting for.
 */
public class RecyclingImageView extends ImageView {

	public RecyclingImageView(Context context) {
		super(context);
	}
}
