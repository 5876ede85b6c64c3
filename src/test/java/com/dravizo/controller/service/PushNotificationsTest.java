package com.dravizo.controller.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.service.notification.StatusBarNotification;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.inbox.CampusAnnouncementsSubPage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Push messages: the device's registration with the web service follows the signed in user; a push message
 * delivered to the app's receiver shows its notification, and tapping it opens its page.
 */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		this.host.signUp("pat@salem.edu", "secret12", "Pat", "Push");
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void theDeviceIsRegisteredAtSignInAndRemovedAtSignOut() throws Exception {
		// The sign up in start registers the device once, so there is exactly one gcm_reg_id
		// record, carrying the app's registration id and the signed in user's id as its owner.
		List<JSONObject> registrations = this.webService.records("gcm_reg_id");
		assertEquals(1, registrations.size());
		assertEquals(this.host.service.getGCMRegistrationId(), registrations.get(0).getString("registration_id"));
		assertEquals(this.host.service.getCurrentAppUserId(), registrations.get(0).getInt("owner_id"));

		// The click goes straight to the view, so settle runs before the tap looks for the "Log
		// out" text.
		this.host.activity.findViewById(R.id.header_settings_button).performClick();
		this.host.settle();
		assertTrue(this.host.tap("Log out"));
		assertTrue(this.host.tap("Yes"));

		// Signing out deletes the registration record on the web service.
		assertTrue(this.webService.records("gcm_reg_id").isEmpty());

		// signed out, a chat message is not shown
		this.host.home();
		// A type -1 payload with a user_id is a chat message, the same payload that shows as
		// NEW_CHAT_MESSAGE in the next test; signed out, it posts no notification.
		this.host.broadcast(push("Are you there?", new JSONObject().put("type", -1).put("user_id", 2)));
		this.host.deliverStarts();
		assertTrue(this.shownNotifications().isEmpty());
	}

	@Test
	public void pushMessagesShowTheirNotificationsAndTheAnnouncementOpensItsPage() throws Exception {
		this.host.home();

		// Three pushes: a chat message from user 2, an announcement (type 301) for object 1, and a
		// group thread comment.
		this.host.broadcast(push("See you at the library :smile:", new JSONObject().put("type", -1).put("user_id", 2)));
		this.host.broadcast(push("Library hours", new JSONObject().put("type", 301).put("related_obj_id", 1).put("extra_obj_id", 0)));
		// a comment in a group thread: its notification goes under the thread (extra_obj_id), as a wall comment's does
		this.host.broadcast(push("Nice idea", new JSONObject().put("type", 6).put("related_obj_id", 4).put("extra_obj_id", 7)));
		this.host.deliverStarts();

		Map<String, StatusBarNotification> shown = this.shownNotifications();
		assertEquals(3, shown.size());
		// The notification id comes from the payload: the group comment goes under thread 7 (its
		// extra_obj_id) and the chat message under user 2 (its user_id). The ":smile:" shortcode
		// reaches the notification as the surrogate pair for a single emoji.
		assertEquals(7, shown.get("NEW_SOCIAL_GROUP_COMMENT").getId());
		assertEquals(2, shown.get("NEW_CHAT_MESSAGE").getId());
		assertEquals("See you at the library \uD83D\uDE04", text(shown.get("NEW_CHAT_MESSAGE")));
		assertEquals("Library hours", text(shown.get("STORE_ANNOUNCEMENT")));

		// Sending the announcement's content intent opens its page, and only that notification
		// goes away: two remain, the chat one among them.
		shown.get("STORE_ANNOUNCEMENT").getNotification().contentIntent.send();
		this.host.deliverStarts();

		assertTrue(this.host.activity.isFrontActivity());
		assertTrue(this.host.topPage() instanceof CampusAnnouncementsSubPage);
		assertTrue(this.host.screenTexts().contains("The library closes at 6 pm today.\nThe study rooms stay open until 10 pm."));
		assertEquals(2, this.shownNotifications().size());
		assertTrue(this.shownNotifications().containsKey("NEW_CHAT_MESSAGE"));
	}

	/**
	 * A push message as the device's push service hands it to the app
	 */
	private static Intent push(String message, JSONObject customData) {
		// The receive action plus the app's package as category address the intent as a push
		// delivery. The message and custom_data extras carry the text and the JSON payload as a
		// string.
		Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
		intent.addCategory("com.dravizo.salem");
		intent.putExtra("message", message);
		intent.putExtra("custom_data", customData.toString());
		return intent;
	}

	/**
	 * @return the notifications shown by tag
	 */
	private Map<String, StatusBarNotification> shownNotifications() {
		// If two notifications shared a tag, the later one would replace the earlier in the map;
		// in these tests every tag is different.
		NotificationManager notificationManager = (NotificationManager) this.host.activity.getSystemService(Context.NOTIFICATION_SERVICE);
		Map<String, StatusBarNotification> shown = new HashMap<>();
		for (StatusBarNotification notification : notificationManager.getActiveNotifications()) {
			shown.put(notification.getTag(), notification);
		}
		return shown;
	}

	private static String text(StatusBarNotification notification) {
		// String.valueOf gives "null" instead of throwing when the notification has no text.
		return String.valueOf(notification.getNotification().extras.getCharSequence(Notification.EXTRA_TEXT));
	}
}
