/*
 * Follows the launch into the first screen MainActivity starts, opens it and prints its class name
 * and title. It then prints every Button in its view tree. It asserts nothing and fails only if a
 * step throws.
 */
package com.sylavik.campllong;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Starts the app under Robolectric as the launcher does, on a device with Play services, and prints what shows. */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		MainActivityTest.installPlayServices();
		Activity main = Robolectric.buildActivity(MainActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
		// This is null if no screen was started, which makes open throw a NullPointerException.
		Intent next = shadowOf(main).getNextStartedActivity();
		Activity screen = MainActivityTest.open(next);
		System.out.println("Screen: " + next.getComponent().getShortClassName() + ", title: " + screen.getTitle());
		printButtons(screen.getWindow().getDecorView());
	}

	private static void printButtons(View view) {
		// Buttons are printed in view-tree order, depth-first; views that are neither Buttons nor
		// ViewGroups are skipped.
		if (view instanceof Button) {
			System.out.println("  [" + ((Button) view).getText() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printButtons(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
