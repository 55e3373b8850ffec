package com.km.gallery.slideshow;

import android.app.Activity;

import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * 
 * Base of the screens that show pictures through the image loader
 *
 */
public abstract class BaseActivity extends Activity {

	/**
	 * Shared singleton, usable once ApplicationController.onCreate has initialised it.
	 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
}
