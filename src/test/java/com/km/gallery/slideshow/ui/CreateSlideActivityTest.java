/*
 * Robolectric tests that drive the slide creation screen through its buttons. Pictures are written
 * into the emulated media store and chosen through the real picker activity, whose result is fed
 * back to the screen. The tests then check the thumbnail grid, drag reordering, saving to the
 * database, the music choice, preview playback and the warnings shown when nothing is chosen.
 */
package com.km.gallery.slideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;

import com.km.gallery.slideshow.R;
import com.km.gallery.slideshow.db.DBAdapter;
import com.km.gallery.slideshow.views.DraggableGridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CreateSlideActivityTest {

	/**
	 * JUnit makes a new test instance per method, so each test gets its own fully started screen.
	 */
	private final CreateSlideActivity create = Robolectric.buildActivity(CreateSlideActivity.class).setup().get();

	/** Adds an 800x600 picture to the device's media store and gives its file path. */
	static String photo() throws Exception {
		ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DISPLAY_NAME, "photo.png");
		// Inserting a row makes the media store assign a DATA path. The file is then written at
		// that path so the picker's query and the decoder both find it.
		Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		Cursor c = resolver.query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		c.moveToFirst();
		File file = new File(c.getString(0));
		c.close();
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			// The size is 800x600 so the first test can expect a thumbnail half that width.
			Bitmap.createBitmap(800, 600, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Chooses the given photos of the device's media store through the Choose pictures button. */
	private void choose(String... paths) {
		create.findViewById(R.id.buttonChoosePictures).performClick();
		// The button's intent is captured instead of launched, and the picker is built from that
		// same request.
		Intent request = shadowOf(create).getNextStartedActivity();
		MultiPhotoSelectActivity select = Robolectric.buildActivity(MultiPhotoSelectActivity.class, request).setup().get();
		// Runs pending main-looper work so the picker's grid rows exist before they are clicked.
		shadowOf(Looper.getMainLooper()).idle();
		GridView grid = select.findViewById(R.id.gridView);
		for (int i = 0; i < grid.getCount(); i++) {
			// Only the paths asked for are ticked; every other photo in the store stays unchecked.
			if (Arrays.asList(paths).contains(grid.getItemAtPosition(i)))
				grid.getChildAt(i).findViewById(R.id.checkBox).performClick();
		}
		select.findViewById(R.id.buttonSelect).performClick();
		// Hands the picker's result code and intent back to the create screen, as though the
		// picker had finished.
		shadowOf(create).receiveResult(request, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ArrayList<String> savedPhotos() {
		Cursor shows = new DBAdapter(create).getAllSlideShowCursor();
		// Column 0 of the slide show list is the key passed to getShowCursor, and column 1 of each
		// show row is a photo path.
		Cursor c = new DBAdapter(create).getShowCursor(shows.getString(0));
		ArrayList<String> urls = new ArrayList<String>();
		for (c.moveToFirst(); !c.isAfterLast(); c.moveToNext())
			urls.add(c.getString(1));
		return urls;
	}

	@Test
	public void choosingPicturesShowsThumbnailsAndChoosingAgainAdds() throws Exception {
		choose(photo(), photo());

		DraggableGridView grid = create.findViewById(R.id.vgv);
		assertEquals(View.VISIBLE, create.findViewById(R.id.textViewMessagetitle).getVisibility());
		assertEquals(2, grid.getChildCount());
		Bitmap thumbnail = ((BitmapDrawable) ((ImageView) grid.getChildAt(0)).getDrawable()).getBitmap();
		// The 800-pixel-wide source is expected to appear at width 400.
		assertEquals(400, thumbnail.getWidth());

		// A second pick adds to the grid rather than replacing it.
		choose(photo());
		assertEquals(3, grid.getChildCount());
	}

	@Test
	public void draggingAThumbnailReordersTheSavedShow() throws Exception {
		String a = photo(), b = photo(), c = photo();
		// Three separate picks fix the order a, b, c; a single pick of all three would follow
		// media-store order.
		choose(a);
		choose(b);
		choose(c);
		DraggableGridView grid = create.findViewById(R.id.vgv);
		View first = grid.getChildAt(0);
		View third = grid.getChildAt(2);
		// With three columns, all three thumbnails sit in the first row, so one y value serves
		// every event.
		float y = third.getTop() + 10;
		long now = SystemClock.uptimeMillis();
		// Down inside cell 0 picks the first child, the move drags it, and up inside cell 2 drops
		// it at index 2, giving b, c, a.
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, first.getLeft() + 10, y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, third.getLeft(), y, 0));
		grid.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, third.getLeft() + 10, y, 0));

		assertEquals(first, grid.getChildAt(2));
		create.findViewById(R.id.buttonSave).performClick();
		assertEquals(Arrays.asList(b, c, a), savedPhotos());
	}

	@Test
	public void saveKeepsThePicturesAndTheChosenMusicThenCloses() throws Exception {
		String a = photo();
		choose(a);
		// The music button starts a chooser wrapping a GET_CONTENT request for audio, and the test
		// answers the chooser with a content URI.
		create.findViewById(R.id.buttonMusic).performClick();
		Intent chooser = shadowOf(create).getNextStartedActivity();
		Intent audio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, audio.getAction());
		assertEquals("audio/*", audio.getType());
		Uri music = Uri.parse("content://media/external/audio/media/7");
		shadowOf(create).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(music));

		create.findViewById(R.id.buttonSave).performClick();

		assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
		assertTrue(create.isFinishing());
		assertEquals(Arrays.asList(a), savedPhotos());
		// Column 2 of the slide show row holds the music URI as text.
		assertEquals(music.toString(), new DBAdapter(create).getAllSlideShowCursor().getString(2));
	}

	@Test
	public void previewShowsEachPictureThenCloses() throws Exception {
		choose(photo(), photo());
		create.findViewById(R.id.buttonPreview).performClick();
		Intent intent = shadowOf(create).getNextStartedActivity();
		// The preview intent carries both chosen paths under "list".
		assertEquals(2, ((ArrayList<?>) intent.getSerializableExtra("list")).size());
		SlideShow show = Robolectric.buildActivity(SlideShow.class, intent).setup().get();
		ImageView image = show.findViewById(R.id.main_flipper);

		// Three-second steps: after the first a picture is shown, after the second a different one
		// is shown, and after the third the show is finishing.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		Object first = image.getDrawable();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(first != null && image.getDrawable() != first);
		assertFalse(show.isFinishing());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
		assertTrue(show.isFinishing());
	}

	@Test
	public void saveOrPreviewWithoutPicturesOnlyAsksForThem() {
		create.findViewById(R.id.buttonPreview).performClick();
		create.findViewById(R.id.buttonSave).performClick();

		// Each button only warns with a toast: nothing is started, the screen stays open and no
		// show is saved.
		assertEquals(2, ShadowToast.shownToastCount());
		assertEquals("Coose photos from gallery!", ShadowToast.getTextOfLatestToast());
		assertEquals(null, shadowOf(create).getNextStartedActivity());
		assertFalse(create.isFinishing());
		assertEquals(0, new DBAdapter(create).getAllSlideShowCursor().getCount());
	}
}
