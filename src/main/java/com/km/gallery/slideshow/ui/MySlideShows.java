/*
 * Lists every saved slide show in a ListView, with each row showing the save time and the cover
 * photo loaded through imageLoader. Tapping a row reads that row's _id and music from the
 * adapter's cursor and loads its photo paths through getShowCursor. It then starts SlideShow with
 * those paths, flagged as an old slide. Any exception on that path is caught and reported with a
 * toast.
 */
package com.km.gallery.slideshow.ui;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.dexati.adclient.AdMobManager;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.km.gallery.slideshow.ApplicationController;
import com.km.gallery.slideshow.BaseActivity;
import com.km.gallery.slideshow.R;
import com.km.gallery.slideshow.db.DBAdapter;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

/**
 * 
 * This activity will load the list of slide shows 
 * 
 *
 */
public class MySlideShows extends BaseActivity{     
    
	private static final String TAG = "KM";
	private ListView mList;
	/**
	 * Opened once in onCreate and reused for the query made on each tap.
	 */
	private DBAdapter mdbAdapter;
    /**
     * Both the stub image and the empty-uri image use ic_gallery; images are cached in memory and
     * on disc.
     */
    private DisplayImageOptions options;
    private MyAdapter mAdapter;
    
	

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate and setContentView so the theme applies to the inflated
		// layout.
		setTheme(R.style.Theme_Sherlock);


    	
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myslide_show);
        
        mList = (ListView) findViewById(R.id.listView1);
        mdbAdapter = new DBAdapter(getBaseContext());
        options = new DisplayImageOptions.Builder()
		.showStubImage(R.drawable.ic_gallery)
		.showImageForEmptyUri(R.drawable.ic_gallery)
		.cacheInMemory()
		.cacheOnDisc()
		.build();
        
        // The cursor is already at its first row, or is null if the query failed; a null cursor
        // gives an empty list.
        Cursor c = mdbAdapter.getAllSlideShowCursor();
        mAdapter = new MyAdapter(getBaseContext(), c);
        mList.setAdapter(mAdapter);
        
        mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				try
				{
				
				Cursor cursor = mAdapter.getCursor();
				// position matches the cursor row because the list is built from this same cursor.
				cursor.moveToPosition(position);
				
				// Read as a string because getShowCursor binds it as a string argument.
				String number = cursor.getString(cursor.getColumnIndex(DBAdapter.SlideShow._id));
				String music = cursor.getString(cursor.getColumnIndex(DBAdapter.SlideShow.music));

				
				Log.v(TAG,"number :" + number);
								
				Cursor c =  mdbAdapter.getShowCursor(number);
				
				ArrayList<String> array = new ArrayList<String>();
				
				// The first row is read unconditionally, so a show with no photo rows throws here
				// and the catch below shows the toast.
				c.moveToFirst();
				array.add(c.getString(c.getColumnIndex(DBAdapter.Photos.url)));
				
				// Reads rows two onward; for three photos, the first is added above and the loop
				// runs twice.
				while(c.moveToNext())
				{
					array.add(c.getString(c.getColumnIndex(DBAdapter.Photos.url)));
				}
				
				Intent slide = new Intent();
				slide.putExtra("list", array);
				// Parses back the string that CreateSlideActivity saved from the Uri's toString.
				slide.setData(Uri.parse(music));
				// Unlike the Preview path, no preview extra is set and oldslide is true.
				slide.putExtra("oldslide", true);

		    	slide.setClass(MySlideShows.this, SlideShow.class);
		    	startActivity(slide);
		    	
		    	}
				catch(Exception ex)
				{
					ex.printStackTrace();
					
					Toast.makeText(getBaseContext(), "Something went wrong!",Toast.LENGTH_SHORT).show();
				}
				
				
			}
        	
        });
        
        
        Tracker t = ((ApplicationController) getApplication()).getTracker();
		t.setScreenName("MySlideShows");
		t.send(new HitBuilders.AppViewBuilder().build());
		if(AdMobManager.isReady(getApplication()))
			AdMobManager.show();
        
    }

 
    
    public class MyAdapter extends CursorAdapter {
  		
  		private LayoutInflater mInflater;

  		public MyAdapter(Context context, Cursor c) {
  			super(context, c);
  			mInflater = LayoutInflater.from(context);
  		}

  		@Override
  		public void bindView(View view, Context context, Cursor cursor) {
  			// retrieve the views from the holder

  			final ViewHolder holder = (ViewHolder) view.getTag();

  			 // Clears the recycled row's old text and icon before new data is bound.
  			 holder.resetViews();
  			 
  			 // Milliseconds from System.currentTimeMillis at save time.
  			 long date = cursor.getLong(cursor.getColumnIndex(DBAdapter.SlideShow.date));
  			 
  			 Date d = new Date(date);
  			 // Day, abbreviated month and two-digit year, then the 24-hour time after '@'.
  			 String format = "dd MMM yy @ HH:mm";	
  			

  			// A new formatter is made for each bind, using the default locale and time zone.
  			final SimpleDateFormat sdf = new SimpleDateFormat(format);
  			 holder.text1.setText(sdf.format(d));

  			
  			 String imageUrl = cursor.getString(cursor.getColumnIndex(DBAdapter.SlideShow.front_url));

  			 // front_url is stored as a plain file path, so the file scheme is added for the
  			 // loader.
  			 imageLoader.displayImage("file://" + imageUrl, holder.icon, options,
					   new SimpleImageLoadingListener() {
					       @Override
					       public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					           // Fades the icon in once its image has loaded.
					           Animation anim = AnimationUtils.loadAnimation(MySlideShows.this, R.anim.fade_in);
					               holder.icon.setAnimation(anim);
					               anim.start();
					               
					       }
					   });
  		}

  		@Override
  		public View newView(Context context, Cursor cursor, ViewGroup parent) {

  			// inflate a new layout and setup the view holder
  			final View itemLayout = mInflater.inflate(
  					R.layout.row_list, parent, false);

  			// Caches the row's views so bindView does not look them up again.
  			final ViewHolder holder = new ViewHolder();
  			holder.text1 = (TextView) itemLayout.findViewById(R.id.textView1);
  			holder.icon = (ImageView) itemLayout.findViewById(R.id.imageView1);
  			itemLayout.setTag(holder);

  			return itemLayout;
  		}


  		private class ViewHolder {
  			TextView text1;
  			ImageView icon;

  			public void resetViews() {
  				text1.setText("");
  				icon.setImageDrawable(null);
  			}
  		}
  		

  	}
    
    
    
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    // Same back-key handling as in CreateSlideActivity.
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
