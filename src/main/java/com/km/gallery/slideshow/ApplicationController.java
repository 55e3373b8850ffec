/*
 * Initialises the shared image loader once when the process starts, so screens that use it find it
 * ready. It also lazily builds one analytics tracker that every caller of getTracker shares.
 */
package com.km.gallery.slideshow;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * 
 * The application: sets up the image loader and hands out the analytics tracker
 *
 */
public class ApplicationController extends Application {

	private static final String PROPERTY_ID = "UA-00000000-0";
	private Tracker mTracker;

	@Override
	public void onCreate() {
		super.onCreate();
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
	}

	/**
	 * Synchronized so that two first calls racing each other still create only one tracker; later
	 * calls return the cached one.
	 */
	public synchronized Tracker getTracker() {
		if (mTracker == null)
			mTracker = GoogleAnalytics.getInstance(this).newTracker(PROPERTY_ID);
		return mTracker;
	}
}
