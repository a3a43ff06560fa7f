/*
 * Feeds data-only messages to MyFirebaseMessagingService and inspects the notification it posts.
 * The title comes from the title key, with a fixed default, and the body from titol. It also
 * checks the default channel, an immutable tap intent that opens AndroidXMLParsingActivity, and a
 * badge-count broadcast.
 */
package com.sylavik.campllong;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MyFirebaseMessagingServiceTest {

	private final Application app = RuntimeEnvironment.getApplication();

	private Notification receive(Map<String, String> data) {
		// setupService runs onCreate first, then the message is handled directly, as the push
		// service would call it. The notification is read back under id 0, so the service is
		// expected to post with that id.
		Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(0);
	}

	@Test
	public void titledMessageNotifiesOpensNoticesAndSetsBadge() {
		// a launcher that takes badge counts
		ComponentName badge = new ComponentName("launcher", "launcher.Badge");
		// Both steps are needed: the receiver, and a filter for BADGE_COUNT_UPDATE, so that a
		// query for receivers of that action finds it.
		shadowOf(app.getPackageManager()).addReceiverIfNotPresent(badge);
		shadowOf(app.getPackageManager()).addIntentFilterForReceiver(badge,
				new IntentFilter("android.intent.action.BADGE_COUNT_UPDATE"));
		Map<String, String> data = new HashMap<String, String>();
		data.put("title", "Ple municipal");
		data.put("titol", "Dijous a les 8");

		Notification notification = receive(data);
		assertEquals("Ple municipal", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		assertEquals("Dijous a les 8", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		assertEquals(app.getString(R.string.default_notification_channel_id), notification.getChannelId());
		assertEquals(AndroidXMLParsingActivity.class.getName(),
				shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
		assertTrue(shadowOf(notification.contentIntent).isImmutable());
		List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
		// Only the newest broadcast is checked. One message should set the count to 1, and the
		// default 0 stands for a missing extra.
		assertEquals(1, broadcasts.get(broadcasts.size() - 1).getIntExtra("badge_count", 0));
	}

	@Test
	public void untitledMessageGetsTownCouncilTitle() {
		Map<String, String> data = new HashMap<String, String>();
		data.put("titol", "Dijous a les 8");
		assertEquals("EXAMPLE TOWN COUNCIL",
				receive(data).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
	}
}
