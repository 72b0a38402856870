/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), written for this
 * project from its callers. It is not the maker's code.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * The process's tracker. Each hit is merged with the tracker's own parameters (tracking id,
 * screen name) and logged; nothing is sent over the network.
 */
public class EasyTracker {

	private static EasyTracker instance;

	private final Logger logger;
	private final Map<String, String> params = new HashMap<String, String>();
	/** Activities between activityStart and activityStop. */
	private int startedActivities = 0;

	private EasyTracker(Context context) {
		logger = GoogleAnalytics.getInstance(context).getLogger();
	}

	public static synchronized EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker(context);
		}
		return instance;
	}

	/**
	 * Sets a parameter sent with every later hit, for example "&cd" (screen name).
	 */
	public synchronized void set(String key, String value) {
		params.put(key, value);
	}

	/**
	 * Logs the hit; its own parameters win over the tracker's.
	 */
	public synchronized void send(Map<String, String> hit) {
		Map<String, String> merged = new TreeMap<String, String>(params);
		merged.putAll(hit);
		logger.log(Logger.LogLevel.INFO, "hit " + merged);
	}

	/**
	 * The first started activity opens a session.
	 */
	public synchronized void activityStart(Activity activity) {
		startedActivities++;
		if (startedActivities == 1) {
			logger.log(Logger.LogLevel.INFO, "session start at " + activity.getClass().getName());
		}
	}

	/**
	 * The last stopped activity closes the session.
	 */
	public synchronized void activityStop(Activity activity) {
		startedActivities--;
		if (startedActivities == 0) {
			logger.log(Logger.LogLevel.INFO, "session end at " + activity.getClass().getName());
		}
	}
}
