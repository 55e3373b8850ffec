/*
 * Stand-in for the ad library's AdMobManager (com.dexati.adclient), which no registry serves:
 * no ad is ever ready, and show() does nothing.
 */
package com.dexati.adclient;

import android.app.Application;

public class AdMobManager {

	public static boolean isReady(Application application) {
		return false;
	}

	public static void show() {
	}
}
