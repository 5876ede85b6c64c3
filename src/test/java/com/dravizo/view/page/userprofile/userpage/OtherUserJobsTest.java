package com.dravizo.view.page.userprofile.userpage;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.students.SearchStudentsSubPage;
import com.dravizo.view.page.userprofile.settings.BlockListSubPage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Another user's page (its profile tab), found through the students search: blocking him from its context menu,
 * then unblocking him from the block list of the privacy settings.
 */
@RunWith(RobolectricTestRunner.class)
public class OtherUserJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// The web service starts before the host and stops after it, so the app only runs while it
		// is up.
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}


	@Test
	public void blocksAUserThenUnblocksHim() {
		// Bob is created and logged out first, so Ann, signed up next, is the signed-in user for
		// the rest of the test.
		this.host.signUp("bob@salem.example", "secret2", "Bob", "Ray");
		this.host.activity.actionLogout();
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
		this.host.click(R.id.main_view_bottom_tab_profile);
		assertTrue(this.host.tap("My friends"));
		this.host.click(R.id.header_search_button);
		this.host.type("subpage_search_overlay_header_edittext", "Bob");
		assertTrue(this.host.tap("Bob Ray"));
		// Add friend shows that the page reached is Bob's, and that he is not yet her friend.
		assertTrue(this.host.screenTexts().contains("Add friend"));

		this.host.click(R.id.header_context_button);
		assertTrue(this.host.tap("Block this user"));
		assertTrue(this.host.tap("Block"));
		assertTrue(this.host.screenTexts().contains("Added to blocklist"));
		// Confirming the block dialog also closes Bob's page, which leaves the search on top.
		assertTrue(this.host.tap("OK"));
		assertTrue(this.host.topPage() instanceof SearchStudentsSubPage); // the page is closed

		this.host.click(R.id.main_view_bottom_tab_campus_guide);
		this.host.click(R.id.header_settings_button);
		assertTrue(this.host.tap("Privacy"));
		assertTrue(this.host.tap("Blocked users"));
		assertTrue(this.host.topPage() instanceof BlockListSubPage);
		assertTrue(this.host.tap("Bob Ray"));
		assertTrue(this.host.tap("Unblock"));
		// Once he is unblocked, Bob's row is gone from the shown block list.
		assertFalse(this.host.screenTexts().contains("Bob Ray"));
	}
}
