/*
 * Turns incoming GCM push intents into a single status-bar notification. onHandleIntent sorts each
 * intent by GCM message type and hands a string to sendNotification. sendNotification parses that
 * string as JSON holding message, flag and an optional appointment_id, then builds a notification
 * that opens SplashActivity with those values as extras. A static InboxStyle is kept across calls,
 * so each new message adds a line to the same expanded view. The wake lock taken when
 * GcmBroadcastReceiver started this service is released once handling ends.
 */
package com.norvorix;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.norvorix.activities.SplashActivity;

import org.json.JSONException;
import org.json.JSONObject;

public class GCMIntentService extends IntentService {
	public static final int NOTIFICATION_ID = 1;
	public static final String GROUP_TEXT = "Norvorix notifications";
	Bundle extras;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;
	/**
	 * Static so it outlives each service instance: lines added by earlier messages stay in the
	 * inbox view for the life of the process.
	 */
	private static NotificationCompat.InboxStyle style;

	public GCMIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		String messageType = gcm.getMessageType(intent);

		// An intent without extras goes straight to releasing the wake lock, and a message type
		// other than the three checked posts nothing.
		if (!extras.isEmpty()) {
			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR
					.equals(messageType)) {
				// The error and deleted texts are not JSON, so the parse in sendNotification fails
				// and they show with an empty message and flag -1.
				sendNotification("Send error: " + extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
					.equals(messageType)) {
				sendNotification("Deleted messages on server: "
						+ extras.toString());
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE
					.equals(messageType)) {
				Log.i("Norvorix", "Completed work @ " + SystemClock.elapsedRealtime());
				sendNotification(extras.getString("message"));
				Log.i("Norvorix", "Received: " + extras.toString());
			}
		}
		// Runs on every path, so the wake lock from startWakefulService is always released.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	private void sendNotification(String message) {

		JSONObject jObj;
		// These defaults hold when a key is missing or parsing fails: for
		// {"message":"Hi","flag":3}, msg becomes Hi, flag becomes 3 and appointmentId stays -1.
		int flag = -1;
		String msg = "";
		int appointmentId=-1;
		Intent notificationIntent = new Intent(this, SplashActivity.class);
		if (message != null) {
			try {
				jObj = new JSONObject(message);
				msg = jObj.getString("message");
				flag = jObj.getInt("flag");
				if(jObj.has("appointment_id"))
					appointmentId=jObj.getInt("appointment_id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			mNotificationManager = (NotificationManager) this
					.getSystemService(Context.NOTIFICATION_SERVICE);

			notificationIntent.putExtra("flag", flag);
			notificationIntent.putExtra("Notification", msg);
			notificationIntent.putExtra("appointment_id", appointmentId);
			// Launch the activity in a new task, clearing any activities
			// above it
			notificationIntent
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
							| Intent.FLAG_ACTIVITY_SINGLE_TOP
							| Intent.FLAG_ACTIVITY_NEW_TASK);
			notificationIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			notificationIntent.setAction(Intent.ACTION_MAIN);

			if (style == null) {
				style = new NotificationCompat.InboxStyle();
			}

			PendingIntent pendingIntent;

			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent, so its extras are
			// overwritten with the latest message's values.
			pendingIntent = PendingIntent.getActivity(this, 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			
				// addLine appends to the shared style, so the expanded view lists every message
				// received so far, while the content text shows only the newest one.
				builder = new NotificationCompat.Builder(
						this)
						.setSmallIcon(R.drawable.ic_launcher_new)
						.setContentTitle("Norvorix Business")
						.setSound(
								RingtoneManager
										.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
						.setVibrate(new long[] { 1000 })
						.setStyle(
								style.addLine(msg).setSummaryText("Click to view all"))
						.setGroup(GROUP_TEXT).setContentText(msg)
						.setAutoCancel(true);

				builder.setContentIntent(pendingIntent);
				// The fixed NOTIFICATION_ID replaces the previous notification instead of adding another.
				mNotificationManager.notify(NOTIFICATION_ID, builder.build());
		}
	}

}
