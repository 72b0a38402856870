/*
 * Stand-in for the Pushwoosh SDK (com.arellomobile.android.push), written for this project from
 * its callers. It is not the maker's code.
 */
package com.arellomobile.android.push;

import android.content.Context;
import android.util.Log;

/**
 * Push registration. The stand-in registers with no server: it only logs the request.
 */
public class PushManager {

	private static final String TAG = "PushManager";

	private final String appId;
	private final String senderId;

	public PushManager(Context context, String appId, String senderId) {
		this.appId = appId;
		this.senderId = senderId;
	}

	public void onStartup(Context context) {
		Log.i(TAG, "register " + context.getPackageName() + " (app " + appId + ", sender " + senderId
				+ "): stand-in, nothing sent");
	}
}
