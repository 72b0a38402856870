/*
 * Static helpers for API-level checks and for reading flags from the "himitools_pref" file. Each
 * flag getter opens the file through SharedPreferencesCompat and returns false when the key was
 * never written, except the Top activity first-run flag, which returns true until
 * updateTopActivityFirstExecute stores false.
 */
package jp.lorvavo.nagisa.himitools;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;

/**
 * アプリで共通して用いる設定を取得する
 */
public class Settings {
    
    /**
     * ジンジャーブレッドか否か
     * 
     * @return ジンジャーブレット以上の場合 true 未満の場合 false
     */
    public static boolean hasGingerbread() {
	// Gingerbread is API level 9, so this is true from 9 upward.
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
    }
    
    /**
     * ハニーコムか否か
     * 
     * @return ハニーコム以上の場合 true 未満の場合 false
     */
    public static boolean hasHoneycomb() {
	// Honeycomb is API level 11.
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
    }
    
    /** パスコードによるロックの有無 */
    public static boolean isPassCodeLocked(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(PreferenceKey.IS_PASSCODE, false);
    }
    
    /** アプリ内レビューによるアンロック状態の有無 */
    public static boolean isUnlockStampOfReview(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(PreferenceKey.IS_REVIEWED, false);
    }
    
    /** SNS投稿によるアンロック状態の有無 */
    public static boolean isUnlockStampOfSNS(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(PreferenceKey.IS_SHARED, false);
    }
    
    /** Top Activityの初回実行の場合true それ以外の場合false */
    public static boolean isTopActivityFirstExecute(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	// Defaults to true, so a fresh install reports a first run until the update below is called.
	return pref.getBoolean(PreferenceKey.IS_TOP_FIRST_EXEC, true);
    }
    
    /** Top Activityを実行した場合、実行済みとする */
    public static void updateTopActivityFirstExecute(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	// commit writes synchronously, so the next read already sees false.
	pref.edit().putBoolean(PreferenceKey.IS_TOP_FIRST_EXEC, false).commit();
    }
    
    /** LINE投稿によるアンロック状態の有無 */
    public static boolean isUnlockStampOfLINE(final Context context) {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(context, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	return pref.getBoolean(PreferenceKey.IS_LINE_SHARED, false);
    }
    
    /**
     * フロヨーか否か
     * 
     * @return フロヨー以上の場合 true 未満の場合 false
     */
    public static boolean hasFroyo() {
	// Froyo is API level 8.
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
    }
    
    /**
     * ハニカムMR1か否か
     * 
     * @return ハニカムMR1以上の場合 true 未満の場合 false
     */
    public static boolean hasHoneycombMR1() {
	// Honeycomb MR1 is API level 12.
	return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
    }
    
}
