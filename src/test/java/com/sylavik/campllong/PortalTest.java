/*
 * Exercises the app's network paths against a Portal server that the class starts once, serving
 * feed files written into a temporary folder. The server and its registrations are shared by all
 * tests, so checks compare with what it answers rather than fixed numbers. Any step that starts an
 * AsyncTask needs finishTasks before its results are read. The unreachable-portal test stops the
 * server and starts a fresh one in finally.
 */
package com.sylavik.campllong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.FutureTask;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.Portal;

/** The launcher, token refresh, notices and agenda, which talk to the council's portal, against its stand-in on this machine. */
@RunWith(RobolectricTestRunner.class)
public class PortalTest {

	@ClassRule
	public static final TemporaryFolder feeds = new TemporaryFolder();
	private static Portal portal;

	private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());

	@BeforeClass
	public static void startPortal() throws Exception {
		portal = new Portal(feeds.getRoot()).start();
	}

	@AfterClass
	public static void stopPortal() {
		portal.stop();
	}

	/** The gcm_PK that the portal answers for a token. */
	private static String portalPK(String token) throws Exception {
		// A GET with only regId returns the number the server holds for that token, or assigns the
		// next one. So after the app registered a token, this reads the same number back.
		try (InputStream in = new URL(CommonUtilities.SERVER_URL + "?regId=" + token).openStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** Waits for the app's tasks off the main thread, then hands their results on. */
	private static void finishTasks() throws Exception {
		// AsyncTask.execute queues on SERIAL_EXECUTOR, which runs one task at a time in order, so
		// this no-op finishes only after the app's tasks. Idling the main looper then delivers
		// their onPostExecute.
		FutureTask<Void> after = new FutureTask<Void>(() -> null);
		AsyncTask.SERIAL_EXECUTOR.execute(after);
		after.get();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void feed(String name, String... titols) throws Exception {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?><items>");
		for (String titol : titols) {
			// Titles go in unescaped, so they must not contain & or <.
			xml.append("<item><titol>").append(titol).append("</titol><data>20/12/2026</data><text>Text de ")
					.append(titol).append("</text></item>");
		}
		// Overwrites any earlier feed of that name. The server answers NAME.php with this
		// NAME.xml.
		Files.write(new File(feeds.getRoot(), name).toPath(), xml.append("</items>").toString().getBytes(StandardCharsets.UTF_8));
	}

	/** The list of the screen that the menu's button opens, once it is filled. */
	private static ListView list(Intent intent) throws Exception {
		Activity screen = MainActivityTest.open(intent);
		ListView list = (ListView) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
		// The adapter is only attached in onPostExecute, so the list is read after the tasks
		// finish.
		finishTasks();
		assertNotNull(list.getAdapter());
		assertFalse(screen.isFinishing());
		return list;
	}

	private static ListView listFromMenu(String word) throws Exception {
		return list(MenuIniciTest.click(Robolectric.buildActivity(MenuInici.class).setup().get(), word));
	}

	@Test
	public void launchStoresPortalGcmPk() throws Exception {
		prefs.edit().putString("registration_id", "tokenLaunch").commit();
		MainActivityTest.installPlayServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		finishTasks();
		assertEquals(portalPK("tokenLaunch"), prefs.getString("gcm_PK", ""));
	}

	@Test
	public void launchKeepsStoredGcmPk() throws Exception {
		prefs.edit().putString("registration_id", "tokenLaunch").putString("gcm_PK", "77").commit();
		MainActivityTest.installPlayServices();
		Robolectric.buildActivity(MainActivity.class).setup();
		finishTasks();
		assertEquals("77", prefs.getString("gcm_PK", ""));
	}

	@Test
	public void firstTokenGetsGcmPk() throws Exception {
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, prefs.getString("registration_id", ""));
		// Checking the token before finishTasks means it is stored at once; only the pk request
		// waits for the background.
		finishTasks();
		assertEquals(portalPK(token), prefs.getString("gcm_PK", ""));
	}

	@Test
	public void laterTokenIsPostedAndKeepsGcmPk() throws Exception {
		// The server now holds a pk for tokenVell. The test expects the refresh to post it as
		// oldregId with the new token, and the server then moves that pk to the new token.
		String pk = portalPK("tokenVell");
		prefs.edit().putString("registration_id", "tokenVell").putString("gcm_PK", pk).commit();
		Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
		String token = FirebaseInstanceId.getInstance().getToken();
		assertEquals(token, prefs.getString("registration_id", ""));
		assertEquals(pk, prefs.getString("gcm_PK", ""));
		// There is no finishTasks first, so the post must be done by the time onTokenRefresh
		// returns.
		assertEquals(pk, portalPK(token));
	}

	@Test
	public void unreachablePortalStoresNoGcmPkAndKeepsOldToken() throws Exception {
		// With both ports closed, the app's requests fail to connect.
		portal.stop();
		try {
			prefs.edit().putString("registration_id", "tokenLaunch").commit();
			MainActivityTest.installPlayServices();
			Robolectric.buildActivity(MainActivity.class).setup();
			finishTasks();
			assertEquals("", prefs.getString("gcm_PK", ""));

			// Cleared so the refresh runs as a first token with nothing stored.
			prefs.edit().clear().commit();
			Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
			finishTasks();
			assertEquals("", prefs.getString("gcm_PK", ""));

			prefs.edit().putString("registration_id", "tokenVell").putString("gcm_PK", "5").commit();
			Robolectric.setupService(MyFirebaseInstanceIDService.class).onTokenRefresh();
			// The failed post must leave the old token stored instead of the new one.
			assertEquals("tokenVell", prefs.getString("registration_id", ""));
		} finally {
			// The new server starts with no registrations and its counter at zero.
			portal = new Portal(feeds.getRoot()).start();
		}
	}

	@Test
	public void noticesListTheirFeed() throws Exception {
		feed("xml_notificacions_gcm.xml", "Ple municipal", "Tall d'aigua");
		ListView list = listFromMenu("Comunicats");
		assertEquals(2, list.getAdapter().getCount());
		Map<?, ?> item = (Map<?, ?>) list.getAdapter().getItem(1);
		assertEquals("Tall d'aigua", item.get("titol"));
		assertEquals("20/12/2026\nText de Tall d'aigua", item.get("text"));
	}

	@Test
	public void agendaListsItsFeed() throws Exception {
		feed("xml_agenda_gcm.xml", "Fira", "Concert", "Cursa");
		ListView list = listFromMenu("Agenda");
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Cursa", ((Map<?, ?>) list.getAdapter().getItem(2)).get("titol"));
	}

	@Test
	public void missingFeedLeavesListEmpty() throws Exception {
		// The server then answers 404 and openStream throws, yet the screen must still show an
		// empty list.
		new File(feeds.getRoot(), "xml_agenda_gcm.xml").delete();
		assertEquals(0, list(new Intent(RuntimeEnvironment.getApplication(), AndroidXMLParsingActivityAgenda.class))
				.getAdapter().getCount());
	}
}
