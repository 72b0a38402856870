/*
 * Stand-in for the Pushwoosh SDK (com.arellomobile.android.push), written for this project from
 * its callers. It is not the maker's code.
 */
package com.arellomobile.android.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of push message broadcasts; each one goes to onMessageReceive.
 */
public abstract class BasePushMessageReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onMessageReceive(intent);
	}

	protected abstract void onMessageReceive(Intent intent);
}
