/*
 * Stand-in for the Google Analytics SDK v3 MapBuilder: builds a hit's field map from its arguments.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	/**
	 * Private here, while the SDK's MapBuilder offers a public set for adding fields.
	 */
	private MapBuilder set(String key, Object value) {
		if (value != null) {
			map.put(key, value.toString());
		}
		return this;
	}

	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		return new MapBuilder().set("&t", "event").set("&ec", category).set("&ea", action)
				.set("&el", label).set("&ev", value);
	}

	public static MapBuilder createException(String exceptionDescription, Boolean fatal) {
		return new MapBuilder().set("&t", "exception").set("&exd", exceptionDescription)
				.set("&exf", fatal ? "1" : "0");
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
