/*
 * Checks the inbox, the announcements, the notification center and the bottom-tab unread counters
 * of the app against a StandInWebService. Each test signs Ann up through the app and Bob up as an
 * OtherStudent, whose direct web-service calls stand for actions from other devices. Tests then
 * reopen the app with comeBackToTheApp and read three things: the tab counters, the shown views of
 * the top page, and the records the service holds. The helpers find a shown TextView by its exact
 * text and climb to its enclosing list row to reach that row's counter or buttons.
 */
package com.dravizo.view.page.inbox;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.ComponentName;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import com.dravizo.AppHost;
import com.dravizo.OtherStudent;
import com.dravizo.R;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.MainViewBottomTab;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The inbox side: the conversations list, the campus announcements, the notification center (friend requests, the
 * user's notifications, mark all as read) and the unread counters of the bottom tabs.
 * Ann uses the app; Bob and Carl, other students, act from their own devices.
 */
@RunWith(RobolectricTestRunner.class)
public class InboxJobsTest {

	private StandInWebService webService;
	private AppHost host;
	/**
	 * Ann's user id, read from the session after sign-up; Bob's and Carl's requests use it as the
	 * recipient.
	 */
	private int annId;
	private OtherStudent bob;

	@Before
	public void start() throws Exception {
		// The service is started before the host, and stop tears them down in the reverse order.
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		this.host.signUp("ann@salem.edu", "secret12", "Ann", "Lee");
		this.annId = this.host.activity.getController().getSessionManager().getCurrentUser().id;
		// Bob exists only on the service side and is never signed in to the app under test.
		this.bob = OtherStudent.signUp("bob@salem.edu", "secret34", "Bob", "Ray");
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void theInboxListsConversationsAndItsTabCountsTheUnreadMessages() throws Exception {
		this.bob.call("POST", "/chat_message/", new JSONObject().put("to_user_id", this.annId).put("message", "Hi Ann"));
		this.bob.call("POST", "/chat_message/", new JSONObject().put("to_user_id", this.annId).put("message", "Are you there?"));
		// The app is reopened after both messages so it fetches them; its inbox tab then counts
		// the two unread messages as "2".
		this.comeBackToTheApp();

		assertEquals("2", this.tabCounter(R.id.main_view_bottom_tab_inbox));
		this.host.click(R.id.main_view_bottom_tab_inbox);
		assertTrue(this.host.topPage() instanceof InboxPage);
		TextView name = this.shownTextView("Bob Ray");
		// The row is the closest parent of the "Bob Ray" text that also holds an unread counter,
		// so the last-message and counter checks read that same conversation.
		View row = rowOf(name, R.id.component_inbox_list_element_display_unread_counter_textview);
		assertEquals("Are you there?", ((TextView) row.findViewById(R.id.component_inbox_list_element_display_last_message_textview)).getText().toString());
		assertEquals("2", ((TextView) row.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview)).getText().toString());

		// Ann reads the conversation: back in the inbox, nothing counts as unread
		assertTrue(this.host.tap("Bob Ray"));
		assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Hi Ann", "Are you there?")));
		// Going back returns to the inbox, where the read conversation's counter view is still in
		// the row but no longer shown.
		this.host.back();
		assertFalse(rowOf(this.shownTextView("Bob Ray"), R.id.component_inbox_list_element_display_unread_counter_textview)
				.findViewById(R.id.component_inbox_list_element_display_unread_counter_textview).isShown());
		// tabCounter gives null when the counter is hidden, so null here means no unread messages
		// remain.
		assertEquals(null, this.tabCounter(R.id.main_view_bottom_tab_inbox));
	}

	@Test
	public void campusAnnouncementsListTheSchoolsAnnouncements() {
		final MainView mainView = this.host.activity.getController().getMainView();
		// The page is opened on the UI thread, and settle runs before the texts are read.
		this.host.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new CampusAnnouncementsSubPage(mainView));
			}
		});
		this.host.settle();

		assertTrue(this.host.screenTexts().contains("Library hours"));
		// The announcement body is compared whole, its line break included, because screenTexts is
		// matched with contains.
		assertTrue(this.host.screenTexts().contains("The library closes at 6 pm today.\nThe study rooms stay open until 10 pm."));
	}

	@Test
	public void theNotificationCenterAnswersFriendRequestsAndOpensTheNotifiedPost() throws Exception {
		this.annPosts("Lost my keys");
		// Only the second thread's id is kept; Bob's comment goes on it, so the notification must
		// open "Study group tonight?" rather than the first post.
		int threadId = this.annPosts("Study group tonight?");
		OtherStudent carl = OtherStudent.signUp("carl@salem.edu", "secret56", "Carl", "Moss");
		this.bob.call("POST", "/friend_request/", new JSONObject().put("recipient_user_id", this.annId));
		carl.call("POST", "/friend_request/", new JSONObject().put("recipient_user_id", this.annId));
		this.bob.call("POST", "/campus_comment/", new JSONObject().put("thread_id", threadId).put("comment", "Count me in"));
		this.comeBackToTheApp();

		// The single comment counts on the notification tab ("1"), while the two friend requests
		// count on the profile tab ("2").
		assertEquals("1", this.tabCounter(R.id.main_view_bottom_tab_notification_center));
		assertEquals("2", this.tabCounter(R.id.main_view_bottom_tab_profile));
		this.host.click(R.id.main_view_bottom_tab_notification_center);
		assertTrue(this.host.screenTexts().contains("Friend requests"));
		assertTrue(this.host.screenTexts().contains("Carl Moss"));

		// Carl's request deleted, Bob's accepted
		this.clickInRowOf("Carl Moss", R.id.component_friend_request_list_element_display_reject_button);
		// The reject is done first, so once the accept is done both requests are answered; the
		// "Friend requests" heading and the profile counter should then be gone.
		this.clickInRowOf("Bob Ray", R.id.component_friend_request_list_element_display__accept_button);
		assertFalse(this.host.screenTexts().contains("Friend requests"));
		assertEquals(null, this.tabCounter(R.id.main_view_bottom_tab_profile));
		// Friendship is checked on the service side, through each student's own view of Ann: Bob's
		// accepted request is a friend, Carl's deleted one is not.
		JSONObject ann = new JSONObject(this.bob.call("GET", "/user/" + this.annId, null));
		assertTrue(ann.getBoolean("is_friend"));
		assertFalse(new JSONObject(carl.call("GET", "/user/" + this.annId, null)).getBoolean("is_friend"));

		// the notification opens the commented post and is read
		assertTrue(this.host.tap("Bob Ray commented on your post"));
		assertTrue(this.host.topPage() instanceof FeedCommentsSubPage);
		assertTrue(this.host.screenTexts().contains("Study group tonight?"));
		assertTrue(this.host.screenTexts().contains("Count me in"));
		assertEquals(null, this.tabCounter(R.id.main_view_bottom_tab_notification_center));
		// The comment made the only notification record; a read_at_epoch other than -1 means it
		// was marked read when opened.
		assertNotEquals(-1, this.webService.records("user_notification").get(0).getLong("read_at_epoch"));

		// without the network the friend requests can't be fetched: the notifications held are still listed
		this.host.back();
		// The service is stopped before refreshUI so that the friend-request fetch fails.
		this.webService.stop();
		NotificationCenterPage page = (NotificationCenterPage) this.host.topPage();
		this.host.activity.runOnUiThread(page::refreshUI);
		String noInternet = this.host.activity.getString(R.string.error_no_internet);
		// Settles up to 100 times until the no-internet toast is the latest one; if it never
		// shows, the next assertion fails.
		for (int i = 0; i < 100 && !noInternet.equals(ShadowToast.getTextOfLatestToast()); i++) {
			this.host.settle();
		}
		this.host.settle();
		assertEquals(noInternet, ShadowToast.getTextOfLatestToast());
		// The notification fetched earlier is still listed even though the refresh failed.
		assertTrue(this.host.screenTexts().contains("Bob Ray commented on your post"));
	}

	@Test
	public void markAllAsReadReadsEveryNotification() throws Exception {
		int threadId = this.annPosts("Study group tonight?");
		this.bob.call("POST", "/campus_comment/", new JSONObject().put("thread_id", threadId).put("comment", "Count me in"));
		// A comment and a like on Ann's thread give her two notifications, hence the "2" on the
		// tab below.
		this.bob.call("PUT", "/campus_thread/" + threadId, new JSONObject().put("like", 1));
		this.comeBackToTheApp();

		assertEquals("2", this.tabCounter(R.id.main_view_bottom_tab_notification_center));
		this.host.click(R.id.main_view_bottom_tab_notification_center);
		assertTrue(this.host.screenTexts().contains("Bob Ray liked your post"));
		assertTrue(this.host.tap("Mark all as read"));

		assertEquals(null, this.tabCounter(R.id.main_view_bottom_tab_notification_center));
		// The "Mark all as read" entry disappears once nothing is unread.
		assertFalse(this.host.screenTexts().contains("Mark all as read"));
		List<JSONObject> notifications = this.webService.records("user_notification");
		// Both notifications are in the service, and each must carry a read time.
		assertEquals(2, notifications.size());
		for (JSONObject notification : notifications) {
			assertNotEquals(-1, notification.getLong("read_at_epoch"));
		}
	}

	// ===
	// helpers
	// ===

	/**
	 * Ann leaves the app and taps its icon again: the app refreshes what is new
	 */
	private void comeBackToTheApp() {
		// Home first, so the launcher intent below brings the app back from the background and not
		// onto a running screen.
		this.host.home();
		// The intent is started from the Application context, which requires
		// FLAG_ACTIVITY_NEW_TASK; deliverStarts then hands the pending start to the activity.
		this.host.activity.getApplication().startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setComponent(new ComponentName(this.host.activity, MainActivity.class)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
		this.host.deliverStarts();
	}

	/**
	 * Ann posts a thread with the app's own call, as the message writing page does
	 * @return its id
	 */
	private int annPosts(String message) {
		// A one-element array lets the anonymous callback write the id; it stays -1 if
		// requestResult never runs.
		final int[] id = {-1};
		PostRequestCallBack<CampusWallThread> posted = new PostRequestCallBack<CampusWallThread>() {
			@Override
			protected void requestResult(CampusWallThread thread) {
				id[0] = thread.id;
			}
		};
		this.host.activity.getController().getWebserviceAPISubController().postCampusWallThread(1, message, new ArrayList<String>(), posted);
		// Blocks until the post request completes, so id[0] is set before it is returned.
		posted.waitForRequestCompletion();
		this.host.settle();
		return id[0];
	}



	/**
	 * @return the counter shown on the tab, null when none is shown
	 */
	private String tabCounter(int tabId) {
		TextView counter = ((MainViewBottomTab) this.host.activity.findViewById(tabId)).getCounterTextView();
		// isShown is false when the counter or any of its ancestors is hidden, so a counter hidden
		// through its tab also reads as null.
		return counter.isShown() ? counter.getText().toString() : null;
	}

	private TextView shownTextView(String text) {
		List<TextView> found = new ArrayList<>();
		// The walk is depth-first from the top page's root, so found.get(0) is the first match in
		// layout order.
		collectTexts(this.host.topPage().getView(), text, found);
		if (found.isEmpty()) {
			throw new AssertionError("not shown: " + text);
		}
		return found.get(0);
	}

	private static void collectTexts(View view, String text, List<TextView> found) {
		// A hidden view hides its whole subtree, so the walk stops there and never returns hidden
		// text.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
			found.add((TextView) view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), text, found);
			}
		}
	}

	/**
	 * @return the row holding the view: its closest parent that holds a view with that id
	 */
	private static View rowOf(View view, int idInRow) {
		// Climbs parents until one holds a view with the id; for a conversation name, the list row
		// holding the unread counter is the first such parent. The loop ends when the parent is no
		// longer a View, at the root.
		for (ViewParent parent = view.getParent(); parent instanceof View; parent = parent.getParent()) {
			if (((View) parent).findViewById(idInRow) != null) {
				return (View) parent;
			}
		}
		throw new AssertionError("no row");
	}

	private void clickInRowOf(String name, int buttonId) {
		// The button is looked up inside the row of the named person, so each click answers that
		// person's request only.
		rowOf(this.shownTextView(name), buttonId).findViewById(buttonId).performClick();
		this.host.settle();
	}
}
