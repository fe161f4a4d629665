/*
 * Sends event and exception hits to the Google Analytics tracker for
 * SlotConstant.GOOGLE_ANALYTICS_PROPERTY_ID. The tracker is looked up through
 * UnityPlayer.currentActivity on every call, so that activity must be set first.
 */
package com.cynetia.free.casino.game.slots.utils;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.analytics.tracking.android.Tracker;
import com.unity3d.player.UnityPlayer;

public class GoogleAnalyticsUtils {

	private static Tracker getTracker() {
		return GoogleAnalytics.getInstance(UnityPlayer.currentActivity)
				.getTracker(SlotConstant.GOOGLE_ANALYTICS_PROPERTY_ID);
	}

	public static void getEventTrack(String category, String action, String label, Long value) {
		getTracker().send(MapBuilder.createEvent(category, action, label, value).build());
	}

	public static void getExceptionTrack(String description, boolean fatal) {
		getTracker().send(MapBuilder.createException(description, fatal).build());
	}
}
