/*
 * Stand-in for Google Analytics (com.google.android.gms.analytics), which no registry here
 * serves: hands out Trackers that log their hits instead of sending them.
 */
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {

	private static final GoogleAnalytics INSTANCE = new GoogleAnalytics();

	public static GoogleAnalytics getInstance(Context context) {
		return INSTANCE;
	}

	public Tracker newTracker(String trackingId) {
		return new Tracker(trackingId);
	}
}
