package com.km.gallery.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.km.gallery.slideshow.R;

/**
 * 
 * The launcher: opens the create, saved slide shows and settings screens
 *
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
	}

	/**
	 * This method will receive the button clicks 
	 */
	public void onClick(View view){

		// The layout's buttons land here; an id not listed starts nothing.
		int id = view.getId();

		switch(id){
		case R.id.buttonCreate:
			// Explicit intents, so each button opens exactly this class whatever else is
			// installed.
			startActivity(new Intent().setClass(this, CreateSlideActivity.class));
			break;

		case R.id.buttonMySlideShows:
			startActivity(new Intent().setClass(this, MySlideShows.class));
			break;

		case R.id.buttonSettings:
			startActivity(new Intent().setClass(this, PreferencesActivity.class));
			break;
		}
	}
}
