/*
 * Resolves the drawable for one tutorial page by name at construction. The position fills
 * top_tutorial_%d, so position 2 looks up top_tutorial_2 in the app's own package.
 */
package jp.lorvavo.nagisa.himitools.model.tutorial;

import android.content.Context;

/**
 * チュートリアルのモデルクラス
 *
 */
public class Tutorial {

	private static final String RESOURCE_HOW_TO_PIC = "top_tutorial_%d";

	private static final String TYPE_DRAWABLE = "drawable";

	private int picId;

	private void setHowTo(final Context context, final int position) {
		picId = getResourceId(context, TYPE_DRAWABLE, RESOURCE_HOW_TO_PIC, position);
	}

	private int getResourceId(final Context context, final String type, final String name, final int position) {
		final String pkg = context.getPackageName();
		// getIdentifier returns 0 when no such resource exists, and picId then holds 0.
		return context.getResources().getIdentifier(String.format(name, position), type, pkg);
	}

	public int getPicId() {
		return picId;
	}

	public Tutorial(final Context context, final int position) {
		setHowTo(context, position);
	}

}
