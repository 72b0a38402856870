package jp.lorvavo.nagisa.himitools.util.lifecycle;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Application keeping its own activity lifecycle callbacks, so that they work on Android versions
 * without Application.ActivityLifecycleCallbacks. LockSupportActivity reports its steps here.
 */
public class LifecycleCallbacksSupportApplication extends Application {

	/**
	 * Hears the lifecycle of every LockSupportActivity.
	 */
	public interface SupportActivityLifecycleCallbacks {
		void onActivityCreated(Activity activity, Bundle savedInstanceState);

		void onActivityStarted(Activity activity);

		void onActivityResumed(Activity activity);

		void onActivityPaused(Activity activity);

		void onActivityStopped(Activity activity);

		void onActivitySaveInstanceState(Activity activity, Bundle outState);

		void onActivityDestroyed(Activity activity);
	}

	private final List<SupportActivityLifecycleCallbacks> mCallbacks =
			new ArrayList<SupportActivityLifecycleCallbacks>();

	public void registerSupportActivityLifecycleCallbacks(SupportActivityLifecycleCallbacks callbacks) {
		mCallbacks.add(callbacks);
	}

	void dispatchActivityCreated(Activity activity, Bundle savedInstanceState) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityCreated(activity, savedInstanceState);
		}
	}

	void dispatchActivityStarted(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityStarted(activity);
		}
	}

	void dispatchActivityResumed(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityResumed(activity);
		}
	}

	void dispatchActivityPaused(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityPaused(activity);
		}
	}

	void dispatchActivityStopped(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityStopped(activity);
		}
	}

	void dispatchActivitySaveInstanceState(Activity activity, Bundle outState) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivitySaveInstanceState(activity, outState);
		}
	}

	void dispatchActivityDestroyed(Activity activity) {
		for (SupportActivityLifecycleCallbacks callbacks : mCallbacks) {
			callbacks.onActivityDestroyed(activity);
		}
	}
}
