package com.valnolio.components;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

/**
 * Receives GCM pushes and hands each one, with its extras, to GcmIntentService.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The same intent goes on with its extras, only its target set to GcmIntentService.
		context.startService(intent.setComponent(new ComponentName(context, GcmIntentService.class)));
	}
}
