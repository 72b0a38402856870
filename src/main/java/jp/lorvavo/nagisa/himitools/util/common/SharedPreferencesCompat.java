/*
 * Hands out named SharedPreferences through one static call that passes the name and mode
 * unchanged to the given Context.
 */
package jp.lorvavo.nagisa.himitools.util.common;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * アプリ内の SharedPreferences の取得口
 */
public class SharedPreferencesCompat {

	/**
	 * @param name preferences file name, e.g. "himitools_pref"
	 * @param mode Context.MODE_PRIVATE or another Context mode
	 * @return the named preferences
	 */
	public static SharedPreferences getSharedPreferences(Context context, String name, int mode) {
		return context.getSharedPreferences(name, mode);
	}
}
