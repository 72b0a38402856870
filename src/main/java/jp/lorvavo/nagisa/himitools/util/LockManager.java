package jp.lorvavo.nagisa.himitools.util;

import android.app.Activity;
import android.content.Context;

import jp.lorvavo.nagisa.himitools.PreferenceKey;
import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.himitools.util.lifecycle.LifecycleCallbacksSupportApplication;

/**
 * アプリのロック管理. Counts the started activities; when the last one stops (and not for a
 * configuration change) the app has left the foreground, so does_start_lock is stored and
 * BaseActivity sends the next screen shown to the passcode screen.
 */
public class LockManager implements LifecycleCallbacksSupportApplication.SupportActivityLifecycleCallbacks {

	private static LockManager instance = new LockManager();

	/** Activities between onStart and onStop. */
	private int startedCount = 0;

	private LockManager() {
	}

	public static LockManager getInstance() {
		return instance;
	}

	/**
	 * @return false for the passcode screen itself, true for every other screen
	 */
	public static boolean doesLockActivity(Activity activity) {
		return !(activity instanceof PasscodeActivity);
	}

	@Override
	public void onActivityStarted(Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityStopped(Activity activity) {
		startedCount--;
		// A rotation stops and restarts the activity; that is not leaving the app.
		if (startedCount == 0 && !activity.isChangingConfigurations()) {
			SharedPreferencesCompat.getSharedPreferences(activity, PreferenceKey.NAME, Context.MODE_PRIVATE)
					.edit().putBoolean(PreferenceKey.DOES_START_LOCK, true).commit();
		}
	}
}
