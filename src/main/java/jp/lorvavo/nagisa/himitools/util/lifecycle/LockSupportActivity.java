package jp.lorvavo.nagisa.himitools.util.lifecycle;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;

/**
 * SherlockFragmentActivity that reports each lifecycle step to the application's
 * SupportActivityLifecycleCallbacks. The application must be a LifecycleCallbacksSupportApplication.
 */
public class LockSupportActivity extends SherlockFragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportApplication().dispatchActivityCreated(this, savedInstanceState);
	}

	@Override
	protected void onStart() {
		super.onStart();
		getSupportApplication().dispatchActivityStarted(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		getSupportApplication().dispatchActivityResumed(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		getSupportApplication().dispatchActivityPaused(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		getSupportApplication().dispatchActivityStopped(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		getSupportApplication().dispatchActivitySaveInstanceState(this, outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getSupportApplication().dispatchActivityDestroyed(this);
	}

	private LifecycleCallbacksSupportApplication getSupportApplication() {
		return (LifecycleCallbacksSupportApplication) getApplication();
	}
}
