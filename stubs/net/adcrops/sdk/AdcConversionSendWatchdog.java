/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk;

import android.util.Log;

/**
 * Watches for conversions to send while the app is in the background. The stand-in sends
 * nothing: start and stop only record whether it runs.
 */
public class AdcConversionSendWatchdog {

	private static boolean running = false;

	public static synchronized void start() {
		running = true;
		Log.i(AdcController.TAG, "conversion watchdog started");
	}

	public static synchronized void stop() {
		running = false;
		Log.i(AdcController.TAG, "conversion watchdog stopped");
	}

	public static synchronized boolean isRunning() {
		return running;
	}
}
