/*
 * Turns each incoming push Intent into a system notification. onHandleIntent passes the intent to
 * handleMessage, which reads the message and type extras, picks a target activity and sound by
 * type, builds the notification and posts it. A static counter is both the notification id and the
 * PendingIntent request code, so each message gets its own notification and pending intent.
 */
package com.valnolio.components;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.valnolio.R;
import com.valnolio.common.ApplicationConfiguration;

public class GcmIntentService extends IntentService {

	public GcmIntentService() {
		// IntentService names its worker thread with this string.
		super(ApplicationConfiguration.getGCMProjectId());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		handleMessage(this, intent);
	}

	/**
	 * Starts at 1 in each new process and grows by one per posted notification.
	 */
	private static int count = 1;

	private void handleMessage(Context mContext, Intent intent) {
		Bundle gcmData;
		NotificationManager notificationManager;
		PendingIntent contentIntent = null;
		Notification notification;
		Intent gotoIntent;
		int icon;
		CharSequence tickerText;

		CharSequence contentTitle;
		CharSequence contentText;

		long when = System.currentTimeMillis();
		try {
			icon = R.drawable.ic_push_launcher;
			gcmData = intent.getExtras();
			System.out.println("<=======PUSH NOTIFICATION=======>" + bundle2string(gcmData));

			notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);

			tickerText = gcmData.getString("message");
			// Only carries icon, ticker, time, vibrate default and sound into the
			// Notification.Builder below.
			notification = new Notification(icon, tickerText, when);
			notification.defaults |= Notification.DEFAULT_VIBRATE;

			// A missing type extra throws here; the catch below then stops the method, so nothing
			// is posted. For backend the pending intent wraps an Intent with no target class.
			if (gcmData.getString("type").equals("backend")) {
				gotoIntent = new Intent();
				// The request code is the notification's own id, so FLAG_UPDATE_CURRENT never
				// overwrites the extras of an earlier notification.
				contentIntent = PendingIntent.getActivity(mContext, count, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			} else if (gcmData.getString("type").equals("NewPostReceived")) {
				gotoIntent = new Intent();
				// hasVideo of "1", in any letter case, opens the video screen; any other value
				// opens the plain one, both with the post id and IN_PUSH.
				if (gcmData.getString("hasVideo").equalsIgnoreCase("1")) {
					gotoIntent.setClassName(mContext, "com.valnolio.components.LGOMGiveVerdictsVideoActivity");
					System.out.println("DATA" + gcmData.getString("id"));
					gotoIntent.putExtra("IN_POSTID", gcmData.getString("id"));
					gotoIntent.putExtra("IN_PUSH", "1");
				} else {
					gotoIntent.setClassName(mContext, "com.valnolio.components.LGOMGiveVerdictsActivity");
					System.out.println("DATA" + gcmData.getString("id"));
					gotoIntent.putExtra("IN_POSTID", gcmData.getString("id"));
					gotoIntent.putExtra("IN_PUSH", "1");
				}

				contentIntent = PendingIntent.getActivity(mContext, count, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);

				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.new_post);

			} else if (gcmData.getString("type").equals("addAdvisor")) {
				gotoIntent = new Intent();
				gotoIntent.setClassName(mContext, "com.valnolio.components.LGOMMyAdvisorsActivity");
				contentIntent = PendingIntent.getActivity(mContext, count, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				notification.sound = Uri.parse("android.resource://" + getPackageName() + "/" + R.raw.advisor_request);
			} else if (gcmData.getString("type").equals("SendMessageToAdvisor")) {
				gotoIntent = new Intent();
				gotoIntent.setClassName(mContext, "com.valnolio.components.LGOMHomeActivity");
				gotoIntent.putExtra("IN_PUSH", "1");
				gotoIntent.putExtra("IN_PUSH_MESSAGE", gcmData.getString("message"));

				contentIntent = PendingIntent.getActivity(mContext, count, gotoIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			}

			// For an unlisted type contentIntent stays null, so tapping opens nothing; the title
			// is the raw type string.
			contentText = gcmData.getString("message");
			contentTitle = gcmData.getString("type");

			notification = new Notification.Builder(mContext).setSmallIcon(notification.icon).setTicker(notification.tickerText).setWhen(notification.when).setDefaults(notification.defaults).setSound(notification.sound).setContentTitle(contentTitle).setContentText(contentText).setContentIntent(contentIntent).build();
			// Assignment drops every other flag and keeps auto-cancel, so a tap dismisses the
			// notification.
			notification.flags = Notification.FLAG_AUTO_CANCEL;

			// Add as notification
			notificationManager.notify(count, notification);
			// Skipped when anything above throws, so the next message reuses the same id.
			count++;
		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	// convert bundle to string for debug
	public static String bundle2string(Bundle bundle) {
		String string = "{";
		for (String key : bundle.keySet()) {
			string += " " + key + " => " + bundle.get(key) + ";";
		}
		string += " }";
		return string;
	}

}
