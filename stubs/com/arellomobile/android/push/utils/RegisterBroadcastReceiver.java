/*
 * Stand-in for the Pushwoosh SDK (com.arellomobile.android.push), written for this project from
 * its callers. It is not the maker's code.
 */
package com.arellomobile.android.push.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receiver of registration broadcasts; each one goes to onRegisterActionReceive.
 */
public abstract class RegisterBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		onRegisterActionReceive(context, intent);
	}

	public abstract void onRegisterActionReceive(Context context, Intent intent);
}
