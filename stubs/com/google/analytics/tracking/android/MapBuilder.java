/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), written for this
 * project from its callers. It is not the maker's code.
 */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Builds the parameter map of one hit.
 */
public class MapBuilder {

	private final Map<String, String> map = new HashMap<String, String>();

	/**
	 * An event hit. A null label or value is left out of the map.
	 */
	public static MapBuilder createEvent(String category, String action, String label, Long value) {
		MapBuilder builder = new MapBuilder();
		builder.set(Fields.HIT_TYPE, "event");
		builder.set(Fields.EVENT_CATEGORY, category);
		builder.set(Fields.EVENT_ACTION, action);
		builder.set(Fields.EVENT_LABEL, label);
		builder.set(Fields.EVENT_VALUE, value == null ? null : value.toString());
		return builder;
	}

	/**
	 * A screen (app view) hit; the screen name comes from the tracker's "&cd".
	 */
	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.set(Fields.HIT_TYPE, "appview");
		return builder;
	}

	/**
	 * Puts one parameter; a null value removes it.
	 */
	public MapBuilder set(String key, String value) {
		if (value == null) {
			map.remove(key);
		} else {
			map.put(key, value);
		}
		return this;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
