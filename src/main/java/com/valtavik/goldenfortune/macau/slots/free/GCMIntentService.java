/*
 * Receives GCM registration events and push messages for this app. Registration ids are passed to
 * ServerUtilities; unregistration is passed on only when GCMRegistrar records the device as
 * registered on the server. A message becomes a notification only when notifications are enabled
 * and its gameId extra equals the game id stored in preferences. Tapping the notification opens
 * CynetiaMainActivity with notifiType "server".
 */
package com.valtavik.goldenfortune.macau.slots.free;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.google.android.gcm.GCMRegistrar;
import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;
import com.cynetia.free.casino.game.slots.utils.GoogleAnalyticsUtils;
import com.cynetia.free.casino.game.slots.utils.ServerUtilities;
import com.cynetia.free.casino.game.slots.utils.SlotConstant;

/**
 * IntentService responsible for handling GCM messages.
 */
public class GCMIntentService extends GCMBaseIntentService {

	@SuppressWarnings("hiding")
	private static final String TAG = "GCMIntentService";

	public GCMIntentService() {
		super(SlotConstant.GCM_SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Log.e(TAG, "Device registered: regId = " + registrationId);
		ServerUtilities.register(context, registrationId);
	}

	@Override
	protected void onUnregistered(Context context, String registrationId) {
		Log.e(TAG, "Device unregistered");
		// When GCMRegistrar has no server-side registration recorded, only a log line is written.
		if (GCMRegistrar.isRegisteredOnServer(context)) {
			ServerUtilities.unregister(context, registrationId);
		} else {
			Log.e(TAG, "Ignoring unregister callback");
		}
	}

	/**
	 * Method called on receiving a native message from GCM.
	 */
	@Override
	protected void onMessage(Context context, Intent intent) {

		Log.e(TAG, "Received message");
		
		generateNotification(context, intent);
	}

	@Override
	protected void onDeletedMessages(Context context, int total) {
		Log.e(TAG, "Received deleted messages notification");
	}

	@Override
	public void onError(Context context, String errorId) {
		Log.e(TAG, "Received error: " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		// log message
		Log.e(TAG, "Received recoverable error: " + errorId);

		return super.onRecoverableError(context, errorId);
	}

	/**
	 * Filters incoming messages before anything is shown. The stored game id defaults to
	 * SlotConstant.GAME_ID when none is saved. Any exception is caught and logged, so it does not
	 * leave this method.
	 */
	private static void generateNotification(Context context, Intent intent) {

		try {

		SharedPreferences settings = context.getSharedPreferences(
				"preferenceGcm", Context.MODE_PRIVATE);
		int isOpen = settings.getInt("preferenceGcmIsOpen", 1);
		String id = context.getSharedPreferences("preferencePlayer", Context.MODE_PRIVATE).getString("preferenceGameId", SlotConstant.GAME_ID);
		// A value of 0 stops here, and only 1 goes on to show a notification. Another value, such
		// as 2, passes this check yet shows nothing.
		if (isOpen == 0) {
			return;
		}
		
		String strGameId = "";
		// A missing gameId extra leaves strGameId as an empty string, so the equals call below is
		// never made on null.
		if (intent.getStringExtra("gameId") != null) {
			strGameId = intent.getStringExtra("gameId");
		}
		if (strGameId.equals(id)) {

			String message = "";
			// A message without a "message" extra is shown with empty text.
			if (intent.getStringExtra("message") != null) {
				message = intent.getStringExtra("message");
			}
			
			
			if (isOpen == 1) {
				generateNotification(context, message);
			}

		}
		
		} catch (Exception e) {
			Log.e(TAG, "generateNotification():" + e.toString());
		}


	}

	/**
	 * Issues a notification to inform the user that server has sent a message.
	 */
	@SuppressWarnings("deprecation")
	private static void generateNotification(Context context, String message) {

		// Builds the same kind of notification as ClaimAlarmReceiver, but takes its title from the
		// app label in the PackageManager.
		int icon = context.getResources().getIdentifier("ic_launcher",
				"drawable", context.getPackageName());
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);


		PackageManager packageManager = null;
		ApplicationInfo applicationInfo = null;
		try {
			packageManager = context.getApplicationContext()
					.getPackageManager();
			applicationInfo = packageManager.getApplicationInfo(
					context.getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			applicationInfo = null;
		}
		String applicationName = (String) (packageManager != null ? packageManager
				.getApplicationLabel(applicationInfo) : "");
		// An empty label falls back to SlotConstant.APP_NAME as the title.
		if ("".equals(applicationName)) {
			applicationName = SlotConstant.APP_NAME;
		}

		Intent notificationIntent = new Intent(context,
				CynetiaMainActivity.class);
		notificationIntent.putExtra("notifiType", "server");
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


		// Request code 0 with FLAG_UPDATE_CURRENT shares the pending intent with
		// ClaimAlarmReceiver's notification and overwrites its notifiType extra with "server".
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context,
				applicationName, message, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Id 0 replaces any notification already shown under that id, including a claim reminder.
		notificationManager.notify(0, notification);


		try {
			// Analytics failures are ignored after the notification has been posted.
			GoogleAnalyticsUtils.getEventTrack("notifi_show_server", "SHOW", "NOTIFICATION", 1L);
		} catch (Exception e) {
		}

    }

}
