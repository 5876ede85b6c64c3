package com.dravizo.view.page.wall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dravizo.AppHost;
import com.dravizo.OtherStudent;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.view.MainView;
import com.dravizo.view.page.store.StoreHomeSubPage;
import com.dravizo.view.page.wall.comments.FeedCommentsSubPage;
import com.dravizo.view.page.wall.createmessage.CreateCWTSubPage;

import java.io.FileInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/**
 * The community wall: the campus feed by channel, posting a thread with a picture, comments, likes and who liked,
 * editing and deleting one's own post, one's own posts, and a group's feed and settings.
 * Ann uses the app; Bob, another student, posts from his own device.
 */
@RunWith(RobolectricTestRunner.class)
public class WallJobsTest {

	private StandInWebService webService;
	private AppHost host;
	/**
	 * Another student who never touches the app, so the threads he posts reach Ann only through
	 * the web service.
	 */
	private OtherStudent bob;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		this.host.signUp("ann@salem.edu", "secret12", "Ann", "Lee");
		this.bob = OtherStudent.signUp("bob@salem.edu", "secret34", "Bob", "Ray");
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void theCommunityShowsEveryChannelsThreadsAndAChannelOnlyItsOwn() throws Exception {
		// In these tests channel 1 is General and channel 2 is Buy & sell, as the channel tap
		// below and the post_type check in the picture test show.
		this.bobPosts(1, "Lost my keys");
		this.bobPosts(2, "Selling a bike");

		this.host.click(R.id.main_view_bottom_tab_community);
		List<String> texts = this.host.screenTexts();
		// The feed lists every channel's name together with each thread's message and poster, here
		// Bob Ray.
		assertTrue(texts.containsAll(Arrays.asList("General", "Buy & sell", "Lost my keys", "Selling a bike", "Bob Ray")));

		// the search keeps the threads holding the text
		this.click(R.id.header_search_button);
		this.host.type("component_search_bar_search_edittext", "keys");
		assertTrue(this.host.screenTexts().contains("Lost my keys"));
		assertFalse(this.host.screenTexts().contains("Selling a bike"));
		// Closes the search so the next tap finds the channel list again.
		this.host.back();

		assertTrue(this.host.tap("Buy & sell"));
		assertTrue(this.host.topPage() instanceof FeedCategorySubPage);
		assertTrue(this.host.screenTexts().contains("Selling a bike"));
		assertFalse(this.host.screenTexts().contains("Lost my keys"));
	}

	@Test
	public void postsAThreadWithAPictureInTheChosenChannel() throws Exception {
		this.host.click(R.id.main_view_bottom_tab_community);
		this.click(R.id.header_add_button);
		assertTrue(this.host.tap("Buy & sell"));

		// nothing to send yet: the page says so and stays
		this.click(R.id.header_validate_button);
		// With no text, validating only shows a toast, and the writing page stays on top.
		assertEquals("Message text cannot be empty", ShadowToast.getTextOfLatestToast());
		assertTrue(this.host.topPage() instanceof CreateCWTSubPage);

		this.host.type("new_message_textfield", "Desk lamp for sale");
		this.click(R.id.component_pictures_upload_view__picture_button_add_picture_button);
		assertTrue(this.host.tap("Photo library"));
		// Photo library starts the picker for a result, which is caught here so that a picked
		// picture can be returned to the app.
		ShadowActivity.IntentForResult picker = shadowOf(this.host.activity).getNextStartedActivityForResult();
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The stream has to be registered for the URI before the result is delivered, so that the
		// app can read the picture when it handles the result.
		shadowOf(this.host.activity.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/webservice/images/club_logo.png"));
		shadowOf(this.host.activity).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().setData(picture));
		// Settles before validating, so the picked picture is in the upload view when the post is
		// sent.
		this.host.settle();
		this.click(R.id.header_validate_button);

		assertTrue(this.host.topPage() instanceof CommunityPage);
		assertTrue(this.host.screenTexts().contains("Desk lamp for sale"));
		// The posted thread on the feed shows exactly one picture.
		assertEquals(1, ((ViewGroup) this.find(R.id.component_feed_post_pictures_container)).getChildCount());

		// Only one thread exists, so index 0 is Ann's.
		JSONObject thread = this.bobReads("/campus_thread/").getJSONObject(0);
		assertEquals("Desk lamp for sale", thread.getString("message"));
		assertEquals(2, thread.getInt("post_type"));
		assertEquals(1, thread.getJSONArray("image_list").length());
		HttpURLConnection image = (HttpURLConnection) new URL(thread.getJSONArray("image_list").getJSONObject(0).getString("url")).openConnection();
		// A 200 for the stored image URL shows that the picture reached the web service.
		assertEquals(200, image.getResponseCode());
	}

	@Test
	public void commentsOnAThreadAndTheFeedCountsTheComments() throws Exception {
		// The thread id comes from the server's reply to Bob's POST, so the comments can be read
		// back by thread_id.
		int threadId = this.bobPosts(1, "Lost my keys");

		this.host.click(R.id.main_view_bottom_tab_community);
		assertTrue(this.host.tap("Lost my keys"));
		assertTrue(this.host.topPage() instanceof FeedCommentsSubPage);
		this.host.type("component_write_new_comment_footer_textview", "Check the library desk");
		this.click(R.id.component_write_new_comment_footer_send_text_button);
		assertTrue(this.host.screenTexts().contains("Check the library desk"));

		this.host.back();
		// Back on the feed, the thread's count text reads 1 Comments.
		assertTrue(this.host.screenTexts().contains("1 Comments"));
		JSONObject comment = this.bobReads("/campus_comment/?thread_id=" + threadId).getJSONObject(0);
		assertEquals("Check the library desk", comment.getString("comment"));
		// The comment is stored under Ann's display name.
		assertEquals("Ann Lee", comment.getString("display_name"));
	}

	@Test
	public void likesAThreadSeesWhoLikedItAndTakesTheLikeBack() throws Exception {
		int threadId = this.bobPosts(1, "Lost my keys");

		this.host.click(R.id.main_view_bottom_tab_community);
		this.click(R.id.component_feed_post_like_button);
		assertEquals("1", ((TextView) this.find(R.id.component_feed_post_likes_textview)).getText().toString());
		// The server's like count matches the one shown.
		assertEquals(1, new JSONObject(this.bob.call("GET", "/campus_thread/" + threadId, null)).getInt("likes"));

		// The tap lands on the likes count text, 1, which opens the list of who liked the thread.
		assertTrue(this.host.tap("1"));
		assertTrue(this.host.topPage() instanceof WhoLikedSubPage);
		assertTrue(this.host.screenTexts().contains("Ann Lee"));
		this.host.back();

		this.click(R.id.component_feed_post_like_button);
		// With no likes left, the count text is empty rather than 0.
		assertEquals("", ((TextView) this.find(R.id.component_feed_post_likes_textview)).getText().toString());
		assertEquals(0, new JSONObject(this.bob.call("GET", "/campus_thread/" + threadId, null)).getInt("likes"));
	}

	@Test
	public void editsAndDeletesOnlyHerOwnPosts() throws Exception {
		this.bobPosts(1, "Lost my keys");
		// Ann posts after Bob, so her thread is the newer one.
		this.annPosts(1, "Study group tonight?");

		this.host.click(R.id.main_view_bottom_tab_community);
		// the newest first: Ann's thread has the options, Bob's has none
		List<View> optionsButtons = new ArrayList<>();
		// Collects over the whole page, not just the first match, to prove there is only one
		// options button on screen.
		collect(this.host.topPage().getView(), R.id.component_feed_post_options_button, optionsButtons);
		assertEquals(1, optionsButtons.size());

		// The only shown options button is Ann's, so click reaches her thread.
		this.click(R.id.component_feed_post_options_button);
		assertTrue(this.host.tap("Edit post"));
		this.host.type("new_message_textfield", "Study group at 8 pm?");
		this.click(R.id.header_validate_button);
		assertTrue(this.host.screenTexts().contains("Study group at 8 pm?"));
		// The test expects the server's list to give Ann's newer thread first.
		assertEquals("Study group at 8 pm?", this.bobReads("/campus_thread/").getJSONObject(0).getString("message"));

		this.click(R.id.component_feed_post_options_button);
		assertTrue(this.host.tap("Delete"));
		assertTrue(this.host.tap("Yes"));
		assertFalse(this.host.screenTexts().contains("Study group at 8 pm?"));
		JSONArray threads = this.bobReads("/campus_thread/");
		// Deleting removes only Ann's thread on the server, and Bob's stays.
		assertEquals(1, threads.length());
		assertEquals("Lost my keys", threads.getJSONObject(0).getString("message"));
	}

	@Test
	public void myFeedPostsShowsOnlyHerOwnThreads() throws Exception {
		this.bobPosts(1, "Lost my keys");
		// The two threads are in different channels, so the filter is by author, not by channel.
		this.annPosts(2, "Desk lamp for sale");

		this.host.click(R.id.main_view_bottom_tab_profile);
		assertTrue(this.host.tap("My feed posts"));
		assertTrue(this.host.topPage() instanceof MyFeedPostsSubPage);
		assertTrue(this.host.screenTexts().contains("Desk lamp for sale"));
		assertFalse(this.host.screenTexts().contains("Lost my keys"));
	}

	@Test
	public void joinsAGroupPostsInItChangesItsSettingsAndLeavesIt() throws Exception {
		// The page is opened on the UI thread, and then the host settles. mainView is final so
		// that the anonymous Runnable can capture it.
		final MainView mainView = this.host.activity.getController().getMainView();
		this.host.activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				mainView.openPage(new StoreHomeSubPage(mainView, 2));
			}
		});
		this.host.settle();
		assertTrue(this.host.tap("Join club"));
		// Joining swaps the Join club button for the Members entry.
		assertFalse(this.host.screenTexts().contains("Join club"));
		assertTrue(this.host.screenTexts().contains("Members"));

		this.host.click(R.id.main_view_bottom_tab_community);
		// After the join, the community tab lists the group's feed entry.
		assertTrue(this.host.tap("Chess Club members"));
		assertTrue(this.host.topPage() instanceof StoreHomeSubPage);
		this.click(R.id.header_add_button);
		this.host.type("new_message_textfield", "Chess tonight");
		this.click(R.id.header_validate_button);
		assertTrue(this.host.screenTexts().contains("Chess tonight"));
		// Bob reads the group's threads from the server to check that Ann's post reached it.
		assertEquals("Chess tonight", this.bobReads("/group_thread/?group_id=1").getJSONObject(0).getString("message"));

		// the group's notifications off, kept by the web service
		this.click(R.id.subpage_store_header_button_settings);
		// Notifications start on.
		assertTrue(this.settingSwitch("Notifications").isChecked());
		assertTrue(this.host.tap("Notifications"));
		this.host.back();
		this.click(R.id.subpage_store_header_button_settings);
		// The settings page is closed and opened again before the check, so the check reads a
		// newly shown page, not the switch that was just tapped.
		assertFalse(this.settingSwitch("Notifications").isChecked());

		assertTrue(this.host.tap("Leave group"));
		assertTrue(this.host.tap("Yes"));
		// Confirming the leave keeps the group page on top, now with Join club shown again.
		assertTrue(this.host.topPage() instanceof StoreHomeSubPage);
		assertTrue(this.host.screenTexts().contains("Join club"));
		this.host.click(R.id.main_view_bottom_tab_community);
		// After leaving, the group's entry is gone from the community tab.
		assertFalse(this.host.screenTexts().contains("Chess Club members"));
	}

	// ===
	// helpers
	// ===

	private int bobPosts(int channelId, String message) throws Exception {
		// Sends {post_type, message} as Bob and returns the id field of the server's JSON reply.
		return new JSONObject(this.bob.call("POST", "/campus_thread/", new JSONObject().put("post_type", channelId).put("message", message))).getInt("id");
	}

	private JSONArray bobReads(String path) throws Exception {
		// The reply must be a JSON array, or the constructor throws a JSONException that fails the
		// test.
		return new JSONArray(this.bob.call("GET", path, null));
	}

	/**
	 * Ann posts a thread with the app's own call, as the message writing page does
	 */
	private void annPosts(int channelId, String message) {
		// The anonymous subclass adds nothing; it only serves as the handle this method waits on.
		PostRequestCallBack<CampusWallThread> posted = new PostRequestCallBack<CampusWallThread>() {
		};
		// Posts with an empty picture list. The test waits on the callback for the request before
		// settling, so the new thread is stored before the next step.
		this.host.activity.getController().getWebserviceAPISubController().postCampusWallThread(channelId, message, new ArrayList<String>(), posted);
		posted.waitForRequestCompletion();
		this.host.settle();
	}



	/**
	 * @return the first shown view with that id on the top page
	 */
	private View find(int id) {
		// Returns null when no shown view has the id, so click on a missing view throws
		// NullPointerException.
		List<View> found = new ArrayList<>();
		collect(this.host.topPage().getView(), id, found);
		return found.isEmpty() ? null : found.get(0);
	}

	private static void collect(View view, int id, List<View> found) {
		// A hidden view is skipped together with its whole subtree, so views inside hidden
		// containers are never found.
		if (!view.isShown()) {
			return;
		}
		// The parent is checked before its children, so found is in depth-first document order,
		// and find takes the earliest.
		if (view.getId() == id) {
			found.add(view);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), id, found);
			}
		}
	}

	private void click(int id) {
		this.find(id).performClick();
		// Settles after each click so the next lookup sees the resulting screen.
		this.host.settle();
	}

	private OnOffOptionView settingSwitch(String text) {
		ViewGroup settings = (ViewGroup) this.find(R.id.subpage_social_group_settings_container);
		// Checks only the container's direct children and matches the label exactly; with no match
		// it throws AssertionError naming the label.
		for (int i = 0; i < settings.getChildCount(); i++) {
			View child = settings.getChildAt(i);
			if (child instanceof OnOffOptionView && text.equals(((OnOffOptionView) child).getTextView().getText().toString())) {
				return (OnOffOptionView) child;
			}
		}
		throw new AssertionError("no setting " + text);
	}
}
