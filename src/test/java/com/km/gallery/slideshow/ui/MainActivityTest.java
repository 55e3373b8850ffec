/*
 * Starts the app's launcher activity, found through the package manager's launch intent rather
 * than by class name. It presses each of the three home buttons in turn and checks that the intent
 * started names the matching screen, which is then built to see that it starts. The button labels
 * are printed to the test output.
 */
package com.km.gallery.slideshow.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.km.gallery.slideshow.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Test
	public void launcherOpensEachScreen() throws Exception {
		android.content.Context context = RuntimeEnvironment.getApplication();
		// The package manager resolves the activity declared as launcher, so the test follows
		// whatever the manifest names.
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Activity home = Robolectric.buildActivity(
				Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		int[] buttons = { R.id.buttonCreate, R.id.buttonMySlideShows, R.id.buttonSettings };
		// Index i of buttons pairs with index i of screens.
		Class<?>[] screens = { CreateSlideActivity.class, MySlideShows.class, PreferencesActivity.class };
		for (int i = 0; i < buttons.length; i++) {
			System.out.println("Home screen: " + ((TextView) home.findViewById(buttons[i])).getText());
			home.findViewById(buttons[i]).performClick();
			Intent started = shadowOf(home).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// setup runs the screen through create, start and resume, so a screen that fails while
			// starting fails the test.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
		}
	}
}
