/*
 * Drives MenuInici under Robolectric and checks what its buttons start: a web page carrying the
 * stored gcm_PK, a browser link and the dialer. It also checks that back closes the menu only on a
 * second press within three seconds. Each test gets a new menu, as JUnit builds a new instance per
 * test.
 */
package com.sylavik.campllong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import java.time.Duration;
import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MenuIniciTest {

	private final MenuInici menu = Robolectric.buildActivity(MenuInici.class).setup().get();

	/** Clicks the menu's button with that word and answers the intent it started. */
	static Intent click(Activity menu, String word) {
		ArrayList<View> found = new ArrayList<View>();
		// FIND_VIEWS_WITH_TEXT matches a case-insensitive substring of the visible text. Only the
		// first match is clicked, so the word must pick out one button, and no match throws
		// IndexOutOfBoundsException.
		menu.getWindow().getDecorView().findViewsWithText(found, word, View.FIND_VIEWS_WITH_TEXT);
		found.get(0).performClick();
		return shadowOf(menu).getNextStartedActivity();
	}

	@Test
	public void webPageGetsStoredGcmPkAndShowsIt() throws Exception {
		PreferenceManager.getDefaultSharedPreferences(menu).edit().putString("gcm_PK", "42").commit();
		Intent intent = click(menu, "Botiga");
		String url = intent.getStringExtra("URL");
		assertEquals("https://play.portal.example/apps/app_town/botiga/index.php?cli=42", url);

		Activity page = MainActivityTest.open(intent);
		// The activity's content is the WebView itself, the first child of the content frame.
		WebView webView = (WebView) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(url, shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void linkOpensBrowser() {
		Intent intent = click(menu, "Twitter");
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		assertEquals(Uri.parse("http://play.portal.example/app_town/twitter.php"), intent.getData());
	}

	@Test
	public void emergencyOpensDialer() {
		Intent intent = click(menu, "112");
		assertEquals(Intent.ACTION_DIAL, intent.getAction());
		assertEquals(Uri.parse("tel:112"), intent.getData());
	}

	@Test
	public void backClosesOnlyWhenPressedTwiceWithinThreeSeconds() {
		menu.onBackPressed();
		assertEquals(menu.getString(R.string.exit), ShadowToast.getTextOfLatestToast());
		// Moving the main looper's clock three seconds lets the first press's window run out, so
		// the next press counts as a new first press and must not close.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		menu.onBackPressed();
		assertFalse(menu.isFinishing());
		menu.onBackPressed();
		assertTrue(menu.isFinishing());
	}
}
