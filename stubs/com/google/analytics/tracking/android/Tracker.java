/*
 * Stand-in for the Google Analytics SDK v3 Tracker: logs each hit's fields under its tracking id.
 */
package com.google.analytics.tracking.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class Tracker {

	private final String trackingId;

	Tracker(String trackingId) {
		this.trackingId = trackingId;
	}

	public void send(Map<String, String> params) {
		Log.i("GAv3", trackingId + " " + new TreeMap<String, String>(params));
	}
}
