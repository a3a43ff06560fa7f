/*
 * Checks MainActivity's launch under Robolectric. With the Play services package installed it
 * should start MenuInici and finish; without it, it should show a dialog and stay open. Its
 * helpers installPlayServices and open are shared by the other test classes.
 */
package com.sylavik.campllong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	static void installPlayServices() {
		// Only the package name is set, which is enough for a package lookup by that name to
		// succeed.
		PackageInfo playServices = new PackageInfo();
		playServices.packageName = "com.google.android.gms";
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(playServices);
	}

	/** Builds and shows the activity that an intent names, as the system would start it. */
	static Activity open(Intent intent) throws ClassNotFoundException {
		// Resolves the target by class name, so the intent must carry an explicit component. An
		// implicit intent such as ACTION_VIEW makes getComponent() null, and this throws.
		return Robolectric.buildActivity(
				Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
	}

	@Test
	public void launchWithPlayServicesOpensMenu() {
		installPlayServices();
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertEquals(MenuInici.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void launchWithoutPlayServicesShowsDialogAndNoMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(main).getNextStartedActivity());
		assertFalse(main.isFinishing());
	}
}
