/*
 * Stand-in for the adcrops ad SDK (net.adcrops.sdk), written for this project from its callers.
 * It is not the maker's code.
 */
package net.adcrops.sdk;

import android.util.Log;

/**
 * Watches for conversions to send while the app is in the background. The stand-in sends
 * nothing: start and stop only log.
 */
public class AdcConversionSendWatchdog {

	public static void start() {
		Log.i(AdcController.TAG, "conversion watchdog started");
	}

	public static void stop() {
		Log.i(AdcController.TAG, "conversion watchdog stopped");
	}
}
