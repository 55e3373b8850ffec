/*
 * Shows the preferences defined in R.xml.prefs and turns the share entry into a plain-text share,
 * with MarketLink appended, through a chooser. The activity registers itself as a
 * shared-preference listener in onCreate and unregisters in onDestroy; both listener callbacks are
 * empty. Like the other screens, it logs a screen view and shows an ad when one is ready,
 * including on the back key.
 */
package com.km.gallery.slideshow.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.KeyEvent;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.gallery.slideshow.ApplicationController;
import com.km.gallery.slideshow.R;

public class PreferencesActivity extends PreferenceActivity 
  implements SharedPreferences.OnSharedPreferenceChangeListener, DialogInterface.OnDismissListener {
  
	public final static String PREF_SETTINGS_KEY = "settings_key";
    
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		addPreferencesFromResource(R.xml.prefs);
		
		// Paired with the unregister call in onDestroy; keep the two together if the lifecycle
		// changes.
		getPreferenceManager().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
         // findPreference returns null if prefs lacks this key, and the next line would then
         // throw.
         Preference sharePref = findPreference(getString(R.string.share));
         sharePref.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener()
         {
 
        	 	public boolean onPreferenceClick(Preference preference) {
        	 		String shareMsg = getString(R.string.share_text);
        	 		// MarketLink begins with spaces, which separate it from the message text.
        	 		shareMsg += MarketLink;
        	 		
        	 		 String shareSub = getString(R.string.sharesub_text);
        	 		 
        	 		 Intent sharingIntent = new Intent(Intent.ACTION_SEND); // intent with action to send
        	 		 sharingIntent.setType("text/plain"); // being plain text to be send
        	 		 // Clears the share target from this task when the task is reset.
        	 		 sharingIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
        	 		
        	 		 sharingIntent.putExtra(Intent.EXTRA_SUBJECT, shareSub);
        	 		 
        	 		 sharingIntent.putExtra(Intent.EXTRA_TEXT, shareMsg);
        	 		 
        	 		 startActivity(Intent.createChooser(sharingIntent,"How do you want to share?")); // start the activity
        	 		
        	 		// Returning true marks the click as handled.
        	 		return true;
        	 	}
        		 
         });
         
			Tracker t = ((ApplicationController) getApplication()).getTracker();
			t.setScreenName("PreferencesActivity");
			t.send(new HitBuilders.AppViewBuilder().build());
		
			if(AdMobManager.isReady(getApplication()))
				AdMobManager.show();

		
        
    }
    
    protected void onDestroy() {
	    // Unregisters before super.onDestroy, matching the registration in onCreate.
	    getPreferenceManager().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	    super.onDestroy();
	}

    protected void onResume() {
    	super.onResume();

        
    }
    
	/**
	 * Empty: the framework still saves preference changes, but nothing else reacts to them here.
	 */
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences,
			String key) {
	}

	 public void onDismiss(DialogInterface dialog) {
     }
	 
	 /**
	  * Appended to the share message in onCreate.
	  */
	 public static final String MarketLink = "    https://play.google.com/store/apps/details?id=com.km.gallery.slideshow";
	 
	 
	    @Override
	    public boolean onKeyDown(int keyCode, KeyEvent event) {
		    // When an ad is ready, it is shown and the activity finishes; otherwise the default
		    // back handling runs.
		    if (keyCode == KeyEvent.KEYCODE_BACK) {
		    	
		    	if(AdMobManager.isReady(getApplication()))
				{
					AdMobManager.show();
					finish();
				}
				else
					return super.onKeyDown(keyCode, event);
				
		        return true;
		    }
		    return super.onKeyDown(keyCode, event);
		}

}
