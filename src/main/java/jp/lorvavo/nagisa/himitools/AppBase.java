/*
 * Application setup run once per process: installs DeployGate, sets Google Analytics logging to
 * verbose and configures the app's tracker, registers LockManager for activity lifecycle events,
 * creates the database singleton and deletes leftover share files.
 */
package jp.lorvavo.nagisa.himitools;

import com.deploygate.sdk.DeployGate;
import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Logger;

import jp.lorvavo.nagisa.himitools.util.GoogleAnalyticsManager;
import jp.lorvavo.nagisa.himitools.util.LockManager;
import jp.lorvavo.nagisa.himitools.util.database.DatabaseManager;
import jp.lorvavo.nagisa.himitools.util.file.PhotoFileUtils;
import jp.lorvavo.nagisa.himitools.util.lifecycle.LifecycleCallbacksSupportApplication;

public class AppBase extends LifecycleCallbacksSupportApplication {
    
    @Override
    public void onCreate() {
	super.onCreate();
	
	DeployGate.install(this);
	final GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
	analytics.getLogger().setLogLevel(Logger.LogLevel.VERBOSE);
	GoogleAnalyticsManager.setUp(getApplicationContext());
	
	// Registering here lets LockManager follow activity lifecycle events before any activity
	// starts.
	registerSupportActivityLifecycleCallbacks(LockManager.getInstance());
	
	DatabaseManager.getInstance(getApplicationContext());
	
	PhotoFileUtils.deleteShareFiles(getApplicationContext());
    }
}
