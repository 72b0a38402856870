/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), written for this
 * project from its callers. It is not the maker's code.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

/**
 * Writes the stand-in's messages to android.util.Log, dropping those below the set level.
 */
public class Logger {

	public enum LogLevel {
		VERBOSE, INFO, WARNING, ERROR
	}

	static final String TAG = "GoogleAnalytics";

	private LogLevel level = LogLevel.WARNING;

	public void setLogLevel(LogLevel level) {
		this.level = level;
	}

	void log(LogLevel messageLevel, String message) {
		if (messageLevel.compareTo(level) < 0) {
			return;
		}
		switch (messageLevel) {
		case VERBOSE:
			Log.v(TAG, message);
			break;
		case INFO:
			Log.i(TAG, message);
			break;
		case WARNING:
			Log.w(TAG, message);
			break;
		default:
			Log.e(TAG, message);
			break;
		}
	}
}
