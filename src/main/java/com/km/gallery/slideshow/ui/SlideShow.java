/*
 * Plays a full-screen slide show of the image paths passed in the launching intent, one bitmap at
 * a time in a single ImageView, while music from the intent's data URI plays. startSlideShow
 * starts the music on a worker thread, then posts a runnable that shows the next image every delay
 * milliseconds and recycles the previous bitmap. When the list runs out, the runnable sends
 * message 0, whose handler stops the music and then finishes a preview, restarts when repeat is
 * on, or otherwise offers a replay dialog. The player and the destroyed flag are guarded by the
 * activity's monitor, so the music thread cannot create a player after onDestroy.
 */
package com.km.gallery.slideshow.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ViewFlipper;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.gallery.slideshow.ApplicationController;
import com.km.gallery.slideshow.FullImageLoader;
import com.km.gallery.slideshow.R;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public class SlideShow extends Activity {
	private static final String TAG = "KM";

	private ImageView imageView;
	/**
	 * The bitmap on screen, kept so it can be recycled once the next one is displayed.
	 */
	private Bitmap currentBitmap;

	private Handler handler;
	private Runnable runnable;

	MediaPlayer mPlayer;
	private FullImageLoader mLoader = null;

	private Uri mediaUrl;
	/**
	 * Index of the next path in arl to show; reset to 0 by every startSlideShow.
	 */
	private int slide_count = 0;
	private ArrayList<String> arl;
	private boolean repeat;
	private int delay;
	boolean oldSlide = false;
	private boolean isPreview;
	/**
	 * Set under the activity lock in onDestroy and checked by the music thread before it creates a
	 * player.
	 */
	private boolean destroyed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_slideshow);
		imageView = (ImageView) findViewById(R.id.main_flipper);
		mLoader = new FullImageLoader(getBaseContext(),(short)0);
	
		// The "list" extra must be present, because its size is read on the next line.
		arl = (ArrayList<String>) getIntent().getSerializableExtra("list");
		Log.v(TAG, "List of URL Size:" + arl.size());

		mediaUrl = getIntent().getData();
		oldSlide = getIntent().getBooleanExtra("oldslide", false);
		isPreview = getIntent().getBooleanExtra("preview", false);

		/* Preference Setting */
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(getBaseContext());
		
		/* Repeat Slide Show preference */
		repeat = sp.getBoolean(getString(R.string.repeat), true);
		/* Get Slide Show Delay Value */
		String strdelay = sp.getString(getString(R.string.delay),getString(R.string.default_value));
		
			// delay stays 0 when the preference is not all digits or parseInt throws (for an empty
			// string or a number too large for int), so slides then change with no pause.
			if (TextUtils.isDigitsOnly(strdelay)) {
				try {
					delay = Integer.parseInt(strdelay);
				} catch (Exception e) {
				}
			}
		
		startSlideShow();
		
		/* Send analytics screen view */
		Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("Slideshow");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		/*Display ad if anything is ready*/
		if(AdMobManager.isReady(getApplication())){
			AdMobManager.show();
		}
		
	}

	/**
	 * Start slide show
	 */
	private void startSlideShow() {

		playMusic();
		slide_count = 0;
		/* Flip images Runnable */
		runnable = new Runnable() {

			@Override
			public void run() {

				// With three paths, runs 1 to 3 show indexes 0, 1 and 2, and the fourth run ends
				// the show.
				if (arl.size() <= slide_count) {
					handler.sendEmptyMessage(0);
				} else {
					
					// The old bitmap is recycled only after the view holds the new one, so the
					// view never draws a recycled bitmap.
					Bitmap bitmap = currentBitmap;
					currentBitmap = mLoader.getBitmap(
							arl.get(slide_count), true);
					imageView.setImageBitmap(currentBitmap);
					
					if(bitmap != null){
						bitmap.recycle();
					}
					
					slide_count = slide_count + 1;
					handler.postDelayed(runnable, delay);
				}
			}
		};

		/* Handler to end the slide show */
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				releasePlayer();
				
				if(isPreview)
					finish();
				else if(repeat && !isPreview){
					startSlideShow();
				}else
				showDialogReplaySlideShow();
			}
		};

		// The first image appears only after one delay.
		handler.postDelayed(runnable, delay);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/* Stop and release mPlayer and remove callbacks */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Takes the same lock as the music thread, so a player that thread is creating is released
		// here rather than left playing.
		synchronized (this) {
			destroyed = true;
			releasePlayer();
		}
		handler.removeCallbacks(runnable);
	}

	/* Stop and release mPlayer */
	private synchronized void releasePlayer() {
		if (null != mPlayer) {
			mPlayer.stop();
			mPlayer.release();
		}
		mPlayer = null;
	}

	/* Start Music Thread */
	private void playMusic() {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// MediaPlayer.create returns null when the URI cannot be played; the resulting
					// exception from start is caught below.
					synchronized (SlideShow.this) {
						if (destroyed)
							return;
						releasePlayer();
						mPlayer = MediaPlayer.create(getBaseContext(),
								mediaUrl);
						mPlayer.start();
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		thread.start();
	}

	/**
	 * Decodes every path at once, adding one ImageView per image to the flipper.
	 */
	private void setImagesToFlipper(ViewFlipper flipper,ArrayList<String> arl) {

		for (int count = 0; count < arl.size(); count++) {

			ImageView imageView = new ImageView(this);
			Bitmap bitmap = mLoader.getBitmap(arl.get(count), true);
			imageView.setImageBitmap(bitmap);
			flipper.addView(imageView);

		}

	}

	
	/**
	 * Show Dialog offering to replay the slide show
	 */
	
	protected void showDialogReplaySlideShow() {

		final AlertDialog alert = new AlertDialog.Builder(this).create();
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.dialog, null);
        setTheme(R.style.DialogTheme);
       alert.setView(view);

        Button btn_replay = (Button) view.findViewById(R.id.buttonReplay);
        btn_replay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                alert.dismiss();
        		// Restarting also restarts the music and the index from 0.
        		startSlideShow();
            }
        });
        
       alert.show();
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is intercepted only when an ad is ready; otherwise the default handling runs.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && AdMobManager.isReady(getApplication())) {
         
        	/* Show interstitial ads on Backpress */
            AdMobManager.show();
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);

    }
}
