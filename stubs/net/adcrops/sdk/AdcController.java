/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import net.adcrops.sdk.data.AdcAdData;
import net.adcrops.sdk.exception.AdcInitNotReachableNextworkExcepsion;
import net.adcrops.sdk.exception.AdcSecurityException;

/**
 * Entry of the ad SDK. The stand-in reaches no ad server: it holds the ads given to addAd and
 * nothing else.
 */
public class AdcController {

	static final String TAG = "AdcController";

	private static final List<AdcAdData> ads = new ArrayList<AdcAdData>();

	/** Application context, set by initialize. */
	private static Context context;

	/** Activity set by setActivity; links open on it while it lives. */
	private static WeakReference<Activity> activityRef = new WeakReference<Activity>(null);

	/**
	 * Puts an ad into the list the stand-in answers with.
	 */
	public static void addAd(AdcAdData data) {
		synchronized (ads) {
			ads.add(data);
		}
	}

	public static void initialize(Activity activity) throws AdcSecurityException {
		context = activity.getApplicationContext();
	}

	/**
	 * True once initialize has run.
	 */
	public static boolean isInstance() {
		return context != null;
	}

	public static void setActivity(Activity activity) throws AdcInitNotReachableNextworkExcepsion {
		activityRef = new WeakReference<Activity>(activity);
	}

	/**
	 * The ads held, answered on the calling thread (callers run it off the main thread).
	 */
	public static List<AdcAdData> requestDataList() {
		synchronized (ads) {
			return new ArrayList<AdcAdData>(ads);
		}
	}

	/**
	 * Opens an ad's link in a new task, on the set activity.
	 */
	public static void onClick(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		activityRef.get().startActivity(intent);
	}
}
