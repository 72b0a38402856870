/*
 * Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), written for this
 * project from its callers. It is not the maker's code.
 */
package com.google.analytics.tracking.android;

/**
 * Keys of a hit map, named after the Measurement Protocol parameters.
 */
public class Fields {

	public static final String TRACKING_ID = "&tid";
	public static final String HIT_TYPE = "&t";
	public static final String EVENT_CATEGORY = "&ec";
	public static final String EVENT_ACTION = "&ea";
	public static final String EVENT_LABEL = "&el";
	public static final String EVENT_VALUE = "&ev";

	/**
	 * Key of custom dimension n, for example "&cd3" for 3.
	 */
	public static String customDimension(int n) {
		return "&cd" + n;
	}
}
