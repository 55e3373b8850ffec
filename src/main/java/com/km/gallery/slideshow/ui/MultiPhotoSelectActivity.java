/*
 * Queries the media store for the file path of every image and shows them as a grid of thumbnails
 * with check boxes. On the button press it returns the checked paths to the caller. Check states
 * live in one position-keyed array that both the adapter's listeners and onClick use, so they
 * survive row recycling.
 */
package com.km.gallery.slideshow.ui;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallery.slideshow.BaseActivity;
import com.km.gallery.slideshow.R;

import java.util.ArrayList;

/**
 * 
 * This activity shows the device's photos with a check box each and returns the checked ones
 *
 */
public class MultiPhotoSelectActivity extends BaseActivity {

	private ArrayList<String> imageUrls = new ArrayList<String>();
	/**
	 * Maps list position to checked flag; a position never put reads as false.
	 */
	private SparseBooleanArray checked = new SparseBooleanArray();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_multi_photo_select);

		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		while (cursor.moveToNext())
			imageUrls.add(cursor.getString(0));
		cursor.close();

		GridView gridView = (GridView) findViewById(R.id.gridView);
		gridView.setAdapter(new ImageAdapter());
	}

	/**
	 * Returns the checked photos' paths as extra "list"
	 */
	public void onClick(View view) {
		ArrayList<String> selected = new ArrayList<String>();
		// Walks positions in media-store order, so the result keeps that order rather than the
		// order in which boxes were ticked.
		for (int i = 0; i < imageUrls.size(); i++) {
			if (checked.get(i))
				selected.add(imageUrls.get(i));
		}
		setResult(RESULT_OK, new Intent().putExtra("list", selected));
		finish();
	}

	private class ImageAdapter extends BaseAdapter {

		public int getCount() {
			return imageUrls.size();
		}

		public Object getItem(int position) {
			return imageUrls.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(final int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = getLayoutInflater().inflate(R.layout.multiphoto_item, parent, false);

			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
			// A recycled row still shows its previous position's state, so the box is reset from
			// the array for this position.
			checkBox.setChecked(checked.get(position));
			// A new listener on each bind captures the current position and stores the box's state
			// after the click has toggled it.
			checkBox.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					checked.put(position, ((CheckBox) v).isChecked());
				}
			});

			imageLoader.displayImage("file://" + imageUrls.get(position),
					(ImageView) convertView.findViewById(R.id.imageView));
			return convertView;
		}
	}
}
