/*
 * Decodes an image file in two passes. A bounds-only pass reads the file's dimensions. The real
 * decode then uses the largest power-of-two sample size that keeps both sides at or above the
 * target, which is the screen size or the fixed square size.
 */
package com.km.gallery.slideshow;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.DisplayMetrics;

/**
 * 
 * Decodes a picture file scaled down as it is loaded, to the given size or to the screen
 *
 */
public class FullImageLoader {

	private Context context;
	private short size;

	public FullImageLoader(Context context, short size) {
		this.context = context;
		this.size = size;
	}

	public Bitmap getBitmap(String path, boolean fullScreen) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);

		int width = size;
		int height = size;
		if (fullScreen) {
			DisplayMetrics metrics = context.getResources().getDisplayMetrics();
			width = metrics.widthPixels;
			height = metrics.heightPixels;
		}

		options.inSampleSize = 1;
		// Doubles only while one more halving still meets the target on both axes. Example: an
		// 800x600 file with size 200 goes from 1 to 2 (400x300), then stops because 600/4 = 150
		// falls short of 200, giving a 400x300 bitmap.
		while (options.outWidth / (options.inSampleSize * 2) >= width
				&& options.outHeight / (options.inSampleSize * 2) >= height)
			options.inSampleSize *= 2;

		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}
}
