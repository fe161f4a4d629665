/*
 * Posts a local reminder notification when its broadcast arrives, unless the user has turned
 * notifications off. The text is one of three fixed messages picked at random. Tapping the
 * notification opens CynetiaMainActivity with notifiType "claim", which that activity reports to
 * analytics.
 */
package com.valtavik.goldenfortune.macau.slots.free;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.cynetia.free.casino.game.slots.activity.CynetiaMainActivity;
import com.cynetia.free.casino.game.slots.utils.GoogleAnalyticsUtils;
import com.cynetia.free.casino.game.slots.utils.SlotConstant;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class ClaimAlarmReceiver extends BroadcastReceiver {
	/**
	 * Rebuilt on each broadcast; it holds only the three candidate messages.
	 */
	private List<String> gcmMessageList;

	/**
	 * Returns a value from 0 to max - 1; with max 3 the result is 0, 1 or 2. Random.nextInt throws
	 * IllegalArgumentException when max is not positive, and a null max fails on unboxing.
	 */
	public static int random(Integer max) {
		return new Random().nextInt(max);
	}

	@Override
	public void onReceive(Context context, Intent intent) {

		// A stored 0 turns this reminder off. A missing key counts as 1, so reminders are on by
		// default.
		int isOpen = context.getSharedPreferences("preferenceGcm", Context.MODE_PRIVATE).getInt(
				"preferenceGcmIsOpen", 1);
		if (isOpen == 0) {
			return;
		}

		gcmMessageList = new ArrayList<String>();

		gcmMessageList.add(SlotConstant.GCM_MESSAGE_1);
		gcmMessageList.add(SlotConstant.GCM_MESSAGE_2);
		gcmMessageList.add(SlotConstant.GCM_MESSAGE_3);
		
		String message = gcmMessageList.get(random(gcmMessageList.size()));
		// The launcher icon is looked up by name at runtime; getIdentifier returns 0 when no
		// drawable of that name exists.
		int icon = context.getResources().getIdentifier("ic_launcher",
				"drawable", context.getPackageName());
		long when = System.currentTimeMillis();

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);

		final String applicationName = SlotConstant.APP_NAME;

		Intent notificationIntent = new Intent(context,
				CynetiaMainActivity.class);
		// This extra lets CynetiaMainActivity tell a claim notification apart from a server one in
		// its analytics event.
		notificationIntent.putExtra("notifiType", "claim");
		notificationIntent
				.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		notificationIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);


		// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent for this activity and
		// replaces its extras, so the latest notifiType wins.
		PendingIntent contentIntent = PendingIntent.getActivity(context,
				0, notificationIntent,
				PendingIntent.FLAG_UPDATE_CURRENT);

		notification.defaults = Notification.DEFAULT_SOUND;
		notification.setLatestEventInfo(context,
				applicationName, message, contentIntent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;

		// Id 0 is also the id the GCM service uses, so each new notification replaces whichever
		// one is showing.
		notificationManager.notify(0, notification);


		try {
			GoogleAnalyticsUtils.getEventTrack("notifi_show_claim", "SHOW", "NOTIFICATION", 1L);
		}catch (Exception e){
		}


		
	}

	private boolean isTopActivity(Context context) {
		boolean re = false;
		try {
			ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> runningTaskInfo = activityManager.getRunningTasks(1);
			ActivityManager.RunningTaskInfo info = runningTaskInfo.get(0);
			Log.e("--ClaimAlarmReceiver--", info.topActivity.getPackageName() + " == " + info.baseActivity.getPackageName());
			if (info.topActivity.getPackageName().equals(SlotConstant.APP_PACKAGE) && info.baseActivity.getPackageName().equals(SlotConstant.APP_PACKAGE)) {
				re = true;
			}
		} catch (Exception e) {
		}
		return re;
	}
}
