package com.dravizo.view.page.students;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusdirectory.StoreListSubPage;
import com.dravizo.view.page.userprofile.userpage.OtherUserSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile tab: my friends (a friend request found through the students search, accepted on the other user's
 * page, then unfriending), my groups, and the academic records pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

	private StandInWebService webService;
	private AppHost host;

	/**
	 * A fresh web service and app for each test, so accounts made by one test never exist in the
	 * next.
	 */
	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		// The app is stopped before the web service it talks to.
		this.host.stop();
		this.webService.stop();
	}


	/** from the profile tab: my friends, then the students search */
	private void openUserPage(String name) {
		// Reaches a user's page the way a student would. The search gets the first name only, e.g.
		// "Ann Lee" gives "Ann", and the result row is then tapped by full name.
		this.host.click(R.id.main_view_bottom_tab_profile);
		assertTrue(this.host.tap("My friends"));
		this.host.click(R.id.header_search_button);
		this.host.type("subpage_search_overlay_header_edittext", name.split(" ")[0]);
		assertTrue(this.host.tap(name));
		assertTrue(this.host.topPage() instanceof OtherUserSubPage);
	}

	@Test
	public void aFriendRequestIsSentAcceptedThenUnfriended() {
		// Both accounts are made on the one app. Logging out in between lets the second sign-up
		// start signed out.
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
		this.host.activity.actionLogout();
		this.host.signUp("bob@salem.example", "secret2", "Bob", "Ray");
		this.openUserPage("Ann Lee");
		assertTrue(this.host.tap("Add friend"));
		assertTrue(this.host.screenTexts().contains("Friend request sent"));
		this.host.activity.actionLogout();

		this.host.signIn("ann@salem.example", "secret1");
		this.openUserPage("Bob Ray");
		// Bob's request is answered from his page as Ann sees it. Afterwards the relationship
		// button reads "Friends".
		assertTrue(this.host.tap("Accept"));
		assertTrue(this.host.screenTexts().contains("Friends"));
		// One step back leaves Bob's page, a second leaves the search, landing on My friends as
		// checked below.
		this.host.back();
		this.host.back();
		assertTrue(this.host.topPage() instanceof MyFriendsSubPage);
		assertTrue(this.host.screenTexts().contains("Bob Ray"));

		assertTrue(this.host.tap("Bob Ray"));
		// The "Friends" button opens the choice that holds "Unfriend".
		assertTrue(this.host.tap("Friends"));
		assertTrue(this.host.tap("Unfriend"));
		assertTrue(this.host.screenTexts().contains("Add friend"));
		this.host.back();
		// The friends list is refreshed and settled before the check, so the check sees the web
		// service's answer after the unfriending.
		this.host.topPage().refreshUI();
		this.host.settle();
		assertFalse(this.host.screenTexts().contains("Bob Ray"));

		// a new request, declined: the page offers to add him again, no longer to answer it
		this.host.activity.actionLogout();
		this.host.signIn("bob@salem.example", "secret2");
		this.openUserPage("Ann Lee");
		assertTrue(this.host.tap("Add friend"));
		this.host.activity.actionLogout();
		this.host.signIn("ann@salem.example", "secret1");
		this.openUserPage("Bob Ray");
		assertTrue(this.host.tap("Decline"));
		assertTrue(this.host.screenTexts().contains("Add friend"));
		assertFalse(this.host.screenTexts().contains("Accept"));
	}

	@Test
	public void myGroupsAndTheAcademicRecordsPagesOpen() {
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
		this.host.click(R.id.main_view_bottom_tab_profile);
		assertTrue(this.host.tap("My groups"));
		assertTrue(this.host.tap("Browse groups"));
		// "Browse groups" leads to the store list page.
		assertTrue(this.host.topPage() instanceof StoreListSubPage);

		// the finances page as a finances push notification opens it, the grades page as the profile's grades row
		// does (shown with a grades integration): the school's records hold nothing of this user
		final MainView mainView = this.host.activity.getController().getMainView();
		// Pages are opened on the UI thread. settle then lets the page load its data before its
		// texts are read.
		this.host.activity.runOnUiThread(() -> mainView.openPage(new MyFinancesSubPage(mainView)));
		this.host.settle();
		assertTrue(this.host.screenTexts().contains("Financial information not available"));
		this.host.activity.runOnUiThread(() -> mainView.openPage(new MyGradesSubPage(mainView)));
		this.host.settle();
		assertTrue(this.host.screenTexts().contains("Fall 2025")); // the school's term
	}
}
