/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), written for this
 * project from its callers. It is not the maker's code.
 */
package com.google.analytics.tracking.android;

import android.content.Context;

/**
 * Process-wide entry: holds the logger and hands out the tracker.
 */
public class GoogleAnalytics {

	private static GoogleAnalytics instance;

	private final Context context;
	private final Logger logger = new Logger();

	private GoogleAnalytics(Context context) {
		this.context = context.getApplicationContext();
	}

	public static synchronized GoogleAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new GoogleAnalytics(context);
		}
		return instance;
	}

	public Logger getLogger() {
		return logger;
	}

	/**
	 * The one tracker of the process, from now on sending with this tracking id.
	 */
	public EasyTracker getTracker(String trackingId) {
		// Gives the one shared EasyTracker, resetting its id; Google Analytics v3 keeps a Tracker
		// per id.
		EasyTracker tracker = EasyTracker.getInstance(context);
		tracker.set(Fields.TRACKING_ID, trackingId);
		return tracker;
	}
}
