/*
 * Base activity that records a Google Analytics screen view and start and stop for each screen,
 * and redirects to PasscodeActivity when the passcode and start-lock settings are on and
 * LockManager says this activity should lock. The check runs in both onCreate and onResume, so
 * returning to the app is covered as well as a fresh start. Subclasses add extras for the passcode
 * screen by overriding getExtrasOnStartPasscode.
 */
package jp.lorvavo.nagisa.himitools;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

import jp.lorvavo.nagisa.himitools.ui.passcode.PasscodeActivity;
import jp.lorvavo.nagisa.himitools.util.LockManager;
import jp.lorvavo.nagisa.himitools.util.common.SharedPreferencesCompat;
import jp.lorvavo.nagisa.himitools.util.lifecycle.LockSupportActivity;

/**
 * 全Activityのベースとなるクラス 全Activityの共通処理をここに集約する
 */
public class BaseActivity extends LockSupportActivity {
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	
	final EasyTracker easyTracker = EasyTracker.getInstance(this);
	// The screen name sent with the view is this activity's fully qualified class name.
	easyTracker.set("&cd", getClass().getName());
	easyTracker.send(MapBuilder.createAppView().build());
	
	launchPasscodeIfNeeded();
    }
    
    @Override
    protected void onResume() {
	super.onResume();
	launchPasscodeIfNeeded();
    }
    
    @Override
    public void onStart() {
	super.onStart();
	EasyTracker.getInstance(this).activityStart(this);
    }
    
    @Override
    public void onStop() {
	super.onStop();
	EasyTracker.getInstance(this).activityStop(this);
    }
    
    /**
     * パスコード起動時のExtrasを返す
     */
    protected Bundle getExtrasOnStartPasscode() {
	return null;
    }
    
    /**
     * 必要であればPasscodeログイン画面へIntentする
     */
    private void launchPasscodeIfNeeded() {
	final SharedPreferences pref = SharedPreferencesCompat.getSharedPreferences(this, PreferenceKey.NAME,
		Context.MODE_PRIVATE);
	boolean isPasscode = pref.getBoolean(PreferenceKey.IS_PASSCODE, false);
	boolean doesStartLock = pref.getBoolean(PreferenceKey.DOES_START_LOCK, false);
	
	if (isPasscode && doesStartLock && LockManager.doesLockActivity(this)) {
	    Bundle extras = getIntent().getExtras();
	    if (extras == null) {
		extras = new Bundle();
	    }
	    // Extras from the launching intent are kept and forwarded; class name and unlock mode are
	    // filled in only when absent.
	    if (!extras.containsKey(PasscodeActivity.EXTRA_CLASSNAME)) {
		extras.putString(PasscodeActivity.EXTRA_CLASSNAME, getClass().getName());
	    }
	    if (!extras.containsKey(PasscodeActivity.EXTRA_MODE)) {
		extras.putInt(PasscodeActivity.EXTRA_MODE, PasscodeActivity.Mode.UNLOCK.modeInt);
	    }
	    if (getExtrasOnStartPasscode() != null) {
		Bundle additionalExtras = getExtrasOnStartPasscode();
		// Subclass extras are added last and override any key with the same name.
		extras.putAll(additionalExtras);
	    }
	    Intent intent = new Intent(this, PasscodeActivity.class);
	    intent.putExtras(extras);
	    startActivity(intent);
	    // Finishing replaces this activity with the passcode screen.
	    finish();
	}
    }
}
