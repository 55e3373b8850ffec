/*
 * Collects photo paths from MultiPhotoSelectActivity (request 0) and an audio Uri from the system
 * picker (request 1), then shows each chosen photo as a thumbnail in a DraggableGridView. When the
 * user drags a thumbnail, arl is reordered so the list stays in the same order as the grid. Save
 * writes the music and the list through DBAdapter.addSlideShow and closes the screen, while
 * Preview sends them to SlideShow without saving. arl stays null until the first photos come back,
 * and both Save and Preview check for that.
 */
package com.km.gallery.slideshow.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.gallery.slideshow.ApplicationController;
import com.km.gallery.slideshow.FullImageLoader;
import com.km.gallery.slideshow.OnRearrangeListener;
import com.km.gallery.slideshow.R;
import com.km.gallery.slideshow.db.DBAdapter;
import com.km.gallery.slideshow.views.DraggableGridView;

import java.util.ArrayList;

/**
 * 
 * This activity lets the user pick photos and music and save them as a slide show 
 * 
 *
 */
public class CreateSlideActivity extends Activity implements View.OnClickListener {     
    
	private static final String TAG = "KM";
	private TextView textViewMessagetitle;

    /**
     * Children are added in the same order as the entries in arl.
     */
    DraggableGridView dgv;
    private FullImageLoader mLoader = null;
    /**
     * Null until the first pick returns; later picks are appended.
     */
    private ArrayList<String>arl;
    /**
     * Null when no music was chosen; in that case Save stores an empty string.
     */
    private Uri musicUrl;
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_slide);

        dgv = (DraggableGridView) findViewById(R.id.vgv);
        
        textViewMessagetitle = (TextView) findViewById(R.id.textViewMessagetitle);
        // Decodes each chosen photo for its grid thumbnail.
        mLoader = new FullImageLoader(getBaseContext(), (short)200);
        setListeners();
        
        Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("CreateSlideActivity");
		t.send(new HitBuilders.AppViewBuilder().build());
		
		if(AdMobManager.isReady(getApplication()))
			AdMobManager.show();
        
    }

    @Override
	protected void onResume() {
		super.onResume();

		overridePendingTransition(R.anim.smooth, R.anim.smooth);
	}
	private void setListeners() {
        dgv.setOnRearrangeListener(new OnRearrangeListener() {

			public void onRearrange(int oldIndex, int newIndex) {
				// Removes the photo, then reinserts it at newIndex so arl follows the grid.
				// Example: [a,b,c] moved from 0 to 2 becomes [b,c] and then [b,c,a]. Both branches
				// do the same thing.
				String photo = arl.remove(oldIndex);
				if (oldIndex < newIndex)
					arl.add(newIndex, photo);
				else
					arl.add(newIndex, photo);

			}

		});


    }

	/**
	 * This overridden method will receive any button clicks 
	 */
	public void onClick(View view){
		
		// Any id not listed below does nothing.
		int id = view.getId();

		switch(id){
		case R.id.buttonChoosePictures:
		{
			

			// Request code 0 is handled by the photo branch in onActivityResult.
			startActivityForResult(new Intent().setClass(this,MultiPhotoSelectActivity.class), 0);
			break;
		}
		
		case R.id.buttonMusic:
		{
			
			
        	Intent intent = new Intent();
        	intent.setType("audio/*");
        	intent.setAction(Intent.ACTION_GET_CONTENT);
        	// Request code 1 is handled by the music branch in onActivityResult.
        	startActivityForResult(Intent.createChooser(intent,"Complete action using"), 1);
			break;
		}
		
		case R.id.buttonSave:
		{
			
			// Only null is checked, so a non-null empty list still saves a show, with a null cover
			// and no photo rows.
			if(arl  == null)
			{
				Toast.makeText(getBaseContext(), "Coose photos from gallery!", Toast.LENGTH_SHORT).show();
				break;
			}
			
			Log.v(TAG,"List Size :" + arl.size());
			
    		DBAdapter dbAdapter = new DBAdapter(CreateSlideActivity.this);

    		dbAdapter.addSlideShow(musicUrl != null ? musicUrl.toString() : "", arl);
			

			Toast.makeText(getBaseContext(), "Saved!", Toast.LENGTH_SHORT).show();
			
			this.finish();
			break;
		}
		
		case R.id.buttonPreview:
		{
			
			if(arl  == null)
			{
				Toast.makeText(getBaseContext(), "Coose photos from gallery!", Toast.LENGTH_SHORT).show();
				break;
			}
			
			
			Intent slide = new Intent();
			// ArrayList is Serializable, so it travels whole as an extra; setData gets null when
			// no music was chosen.
			slide.putExtra("list", arl);
			slide.setData(musicUrl);
			slide.putExtra("preview", true);
			slide.putExtra("oldslide", false);
			
			slide.setClass(this, SlideShow.class);
			startActivity(slide);
			break;
		}
		
		}
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results and results with no data are ignored.
        if (resultCode == Activity.RESULT_OK) {
        	if(data == null)
        		return;
        	
        	if (requestCode == 0) {
        		// Unchecked cast; chosen can be null.
        		ArrayList<String> chosen = (ArrayList<String>) data.getSerializableExtra("list");                    
        		
        		// The first result takes the returned list object itself; later results are
        		// appended, so the list and the grid grow together.
        		if(arl == null)
        			arl = chosen;
        		else
        			arl.addAll(chosen);
				// Thumbnails are added only for the new batch, after the existing ones, matching
				// the order of addAll.
				if (chosen != null) {
					textViewMessagetitle.setVisibility(View.VISIBLE); 
					dgv.setVisibility(View.VISIBLE);
					for (int i = 0; i <chosen.size(); i++) {
						ImageView view =  new ImageView(this);
						view.setScaleType(ImageView.ScaleType.CENTER_CROP);
						Bitmap bitmap = mLoader.getBitmap(chosen.get(i), false);
						view.setImageBitmap(bitmap);
						dgv.addView(view);
					}
				}
           	
            } else if (requestCode == 1) {
            	// The audio content Uri chosen by the user.
            	musicUrl = data.getData();
            }
           
        }

       
    }
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // When an ad is ready, it is shown and the activity finishes, consuming the key; otherwise
	    // the default back handling runs.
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
