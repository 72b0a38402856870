/*
 * Maps a category index from 0 to 5 to the DefaultImages arrays of sticker resource ids and
 * sticker names, and to one thumbnail id for each category. getStamp and getStampName index into
 * those arrays by position, so a category's id array and name array must line up entry for entry.
 * Any other category throws IllegalArgumentException, and a position outside the array throws
 * ArrayIndexOutOfBoundsException.
 */
package jp.lorvavo.nagisa.himitools.ui.image.stamp;

import jp.lorvavo.nagisa.himitools.ui.image.common.DefaultImages;

public class StickerManager {
	public int getCount() {
		return 0;
	}

	/**
	 * サムネイル用にカテゴリのサムネイルIdを取得する
	 *
	 * @param idx カテゴリインデックス(0-5)
	 * @return 指定したカテゴリのサムネイル画像Id
	 */
	public static int getThumbnail(final int idx) {
		// The index goes straight into thumbNailIds, so callers must keep it within that array's
		// length.
		return DefaultImages.thumbNailIds[idx];
	}

	public static int getStamp(final int category, int id) {
		Integer[] stamps = getStamps(category);
		// Returns the raw resource id, auto-unboxed from the Integer array.
		return stamps[id];
	}
	
	public static String getStampName(final int category, int id) {
		String[] stampNames = getStampNames(category);
		return stampNames[id];
	}

	public static Integer[] getStamps(final int category) {
		switch (category) {
		case 0:
			return DefaultImages.mThumbDefaultIds;
		case 1:
			return DefaultImages.thumbYoshidaIds;
		case 2:
			return DefaultImages.thumbSoutouIds;
		case 3:
			return DefaultImages.thumbLeoIds;
		case 4:
			return DefaultImages.thumbDxIds;
		case 5:
			return DefaultImages.thumbBosatsuIds;
		default:
			throw new IllegalArgumentException();
		}
	}

	public static String[] getStampNames(final int category) {
		switch (category) {
		case 0:
			return DefaultImages.mThumbDefaultNames;
		case 1:
			return DefaultImages.mThumbYoshidaNames;
		case 2:
			return DefaultImages.mThumbSoutouNames;
		case 3:
			return DefaultImages.mThumbLeoNames;
		case 4:
			return DefaultImages.mThumbDxNames;
		case 5:
			return DefaultImages.mThumbBosatsuNames;
		default:
			throw new IllegalArgumentException();
		}
	}
}
