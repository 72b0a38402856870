/*
 * Fans out activity start and stop events to listeners: listeners register once, and the
 * package-private dispatch methods, which LockSupportActivity calls, run every listener in
 * registration order.
 */
package jp.lorvavo.nagisa.himitools.util.lifecycle;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * Application keeping its own activity lifecycle callbacks, so that they work on Android versions
 * without Application.ActivityLifecycleCallbacks. LockSupportActivity reports its starts and stops here.
 */
public class LifecycleCallbacksSupportApplication extends Application {

	/**
	 * Hears every LockSupportActivity start and stop.
	 */
	public interface SupportActivityLifecycleCallbacks {
		void onActivityStarted(Activity activity);

		void onActivityStopped(Activity activity);
	}

	/**
	 * Only ever grows, and a listener registered twice is called twice for each event.
	 */
	private final List<SupportActivityLifecycleCallbacks> mCallbacks =
			new ArrayList<SupportActivityLifecycleCallbacks>();

	public void registerSupportActivityLifecycleCallbacks(SupportActivityLifecycleCallbacks callbacks) {
		mCallbacks.add(callbacks);
	}

	/**
	 * Runs on the caller's thread, right after the activity's own onStart has returned.
	 */
	void dispatchActivityStarted(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityStarted(activity);
		}
	}

	void dispatchActivityStopped(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityStopped(activity);
		}
	}
}
