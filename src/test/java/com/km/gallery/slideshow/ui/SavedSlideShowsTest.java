/*
 * Robolectric tests for playing saved slide shows and for the settings they depend on. They cover
 * the saved list, repeat on and off, closing while music loads, the picture delay, sharing and the
 * analytics screen view. Shows start from the same intent shape the saved list sends, photos come
 * from CreateSlideActivityTest.photo, and the music URI is registered with the shadow media
 * player. Waits idle the main looper, since image loading and playback finish there.
 */
package com.km.gallery.slideshow.ui;

import static com.km.gallery.slideshow.ui.CreateSlideActivityTest.photo;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.TwoStatePreference;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.km.gallery.slideshow.R;
import com.km.gallery.slideshow.db.DBAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class SavedSlideShowsTest {

	/**
	 * A content URI with no file behind it; savedShow registers it with the shadow media player so
	 * it can be played.
	 */
	private static final Uri MUSIC = Uri.parse("content://media/external/audio/media/7");
	private final Application app = RuntimeEnvironment.getApplication();

	/** Lets the main looper run until the condition holds, as the image loader and music work off it. */
	private static boolean await(java.util.function.BooleanSupplier condition) throws InterruptedException {
		// Up to 100 rounds of 50 ms, about five seconds. The condition is then checked once more
		// and returned, so a timeout turns into a failed assertion.
		for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return condition.getAsBoolean();
	}

	private static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/**
	 * Building the settings screen gives access to its Preference objects. Values set on them are
	 * persisted, and screens built afterwards read them.
	 */
	private Preference setting(int key) {
		PreferencesActivity settings = Robolectric.buildActivity(PreferencesActivity.class).setup().get();
		return settings.findPreference(app.getString(key));
	}

	private static void assertMusicPlays(SlideShow show) throws InterruptedException {
		// Polls instead of asserting once, because playback begins only after the player has been
		// prepared.
		assertTrue(await(() -> show.mPlayer != null && show.mPlayer.isPlaying()));
	}

	/** The intent My slide shows starts a saved show with, its music known to the media player. */
	private Intent savedShow(String... photos) {
		// Registers the URI as 60000 ms of audio with no preparation delay, so the player can be
		// prepared with it.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, MUSIC), new ShadowMediaPlayer.MediaInfo(60000, 0));
		// The photo list, the music as data and oldslide set to true make up the intent for a
		// saved show.
		return new Intent().putExtra("list", new ArrayList<String>(Arrays.asList(photos)))
				.setData(MUSIC).putExtra("oldslide", true);
	}

	/** Plays a saved show, once its music is playing. */
	private SlideShow play(String... photos) throws InterruptedException {
		SlideShow show = Robolectric.buildActivity(SlideShow.class, savedShow(photos)).setup().get();
		assertMusicPlays(show);
		return show;
	}

	@Test
	public void savedShowIsListedWithDateAndFirstPictureAndTapPlaysIt() throws Exception {
		String a = photo(), b = photo();
		DBAdapter db = new DBAdapter(app);
		db.addSlideShow(MUSIC.toString(), new ArrayList<String>(Arrays.asList(a, b)));
		// Column 1 of the slide show row is the saved time in milliseconds, used to build the
		// expected label.
		long date = db.getAllSlideShowCursor().getLong(1);

		MySlideShows shows = Robolectric.buildActivity(MySlideShows.class).setup().get();
		ListView list = shows.findViewById(R.id.listView1);
		shadowOf(Looper.getMainLooper()).idle();
		View row = list.getChildAt(0);
		assertEquals(new SimpleDateFormat("dd MMM yy @ HH:mm").format(new Date(date)),
				((TextView) row.findViewById(R.id.textView1)).getText().toString());
		ImageView icon = row.findViewById(R.id.imageView1);
		// The icon is filled in after the image loader's background decode, so the test waits for
		// it.
		assertTrue(await(() -> icon.getDrawable() instanceof BitmapDrawable));

		// Tapping row 0 should start the show with the stored photo list and the music URI.
		list.performItemClick(row, 0, list.getItemIdAtPosition(0));
		Intent slide = shadowOf(shows).getNextStartedActivity();
		assertEquals(SlideShow.class.getName(), slide.getComponent().getClassName());
		assertEquals(Arrays.asList(a, b), slide.getSerializableExtra("list"));
		assertEquals(MUSIC, slide.getData());
	}

	@Test
	public void withRepeatOffTheEndOffersReplayWhichPlaysAgain() throws Exception {
		((TwoStatePreference) setting(R.string.repeat)).setChecked(false);
		SlideShow show = play(photo());
		ImageView image = show.findViewById(R.id.main_flipper);
		// With one picture, after 6000 ms the show has ended: the replay dialog is up and the
		// player field has been cleared to null.
		idleFor(6000);
		Object shown = image.getDrawable();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(show.mPlayer);

		// Replay closes the dialog, restarts the music, and within 3000 ms a new picture is shown.
		dialog.findViewById(R.id.buttonReplay).performClick();
		assertFalse(dialog.isShowing());
		assertMusicPlays(show);
		idleFor(3000);
		assertNotSame(shown, image.getDrawable());
	}

	@Test
	public void withRepeatOnTheShowStartsAgain() throws Exception {
		SlideShow show = play(photo());
		MediaPlayer first = show.mPlayer;
		ImageView image = show.findViewById(R.id.main_flipper);
		idleFor(6000);
		Object shown = image.getDrawable();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(show.isFinishing());
		// With repeat on, the first player has reached END while a new one plays.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(first).getState());
		assertMusicPlays(show);
		idleFor(3000);
		assertNotSame(shown, image.getDrawable());
	}

	@Test
	public void closingTheShowWhileItsMusicLoadsLeavesNoMusicPlaying() throws Exception {
		// loading lets the test wait until a player exists. go keeps the creating thread inside
		// the listener until a helper thread releases it 500 ms later, by which time teardown has
		// begun.
		CountDownLatch loading = new CountDownLatch(1), go = new CountDownLatch(1);
		MediaPlayer[] player = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener((created, shadow) -> {
			player[0] = created;
			loading.countDown();
			try {
				go.await();
			} catch (InterruptedException e) {
			}
		});
		ActivityController<SlideShow> show = Robolectric.buildActivity(SlideShow.class, savedShow(photo())).setup();
		loading.await();
		new Thread(() -> {
			SystemClock.sleep(500);
			go.countDown();
		}).start();
		// Tears the screen down while the player's creation is held. The assertion then requires
		// that player to end up released.
		show.pause().stop().destroy();
		assertTrue(await(() -> shadowOf(player[0]).getState() == ShadowMediaPlayer.State.END));
	}

	@Test
	public void pictureChangesAtTheDelaySetInTheSettings() throws Exception {
		((EditTextPreference) setting(R.string.delay)).setText("500");
		SlideShow show = play(photo(), photo());
		ImageView image = show.findViewById(R.id.main_flipper);
		// Steps 1 ms at a time, up to 3000 steps, until the first picture appears, so the next
		// checks measure from that moment.
		for (int i = 0; i < 3000 && image.getDrawable() == null; i++)
			idleFor(1);
		Object first = image.getDrawable();
		// With a 500 ms delay, the picture is unchanged 499 ms after it appeared, and one more
		// millisecond changes it.
		idleFor(499);
		assertSame(first, image.getDrawable());
		idleFor(1);
		assertNotSame(first, image.getDrawable());
	}

	@Test
	public void shareOffersTheTextAndMarketLinkInAChooser() {
		Preference share = setting(R.string.share);
		// Calls the click listener directly, as the preference has no view to click here.
		share.getOnPreferenceClickListener().onPreferenceClick(share);

		Intent chooser = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The text sent is the share_text string followed by the MarketLink constant.
		assertEquals(app.getString(R.string.share_text) + PreferencesActivity.MarketLink, send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(app.getString(R.string.sharesub_text), send.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void screenViewReachesTheTrackerAndBackClosesWithNoAdReady() {
		MySlideShows shows = Robolectric.buildActivity(MySlideShows.class).setup().get();
		// The tracker logs each hit under the tag Tracker. The first entry names this screen,
		// showing that a screen view was sent when the list opened.
		assertTrue(ShadowLog.getLogsForTag("Tracker").get(0).msg.contains("MySlideShows"));

		// A full back press, down then up; with no ad ready the screen is expected to finish.
		shows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		shows.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertTrue(shows.isFinishing());
	}
}
