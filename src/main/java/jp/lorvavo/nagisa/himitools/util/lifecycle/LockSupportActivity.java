/*
 * Reports onStart and onStop to the application's dispatchers after the framework's own handling,
 * so listeners see an activity that is already started or stopped.
 */
package jp.lorvavo.nagisa.himitools.util.lifecycle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * SherlockFragmentActivity that reports its start and stop to the application's
 * SupportActivityLifecycleCallbacks. The application must be a LifecycleCallbacksSupportApplication.
 */
public class LockSupportActivity extends SherlockFragmentActivity {

	@Override
	protected void onStart() {
		super.onStart();
		getSupportApplication().dispatchActivityStarted(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getSupportApplication().dispatchActivityStopped(this);
	}

	private LifecycleCallbacksSupportApplication getSupportApplication() {
		// Throws ClassCastException when the manifest names another Application class.
		return (LifecycleCallbacksSupportApplication) getApplication();
	}
}
