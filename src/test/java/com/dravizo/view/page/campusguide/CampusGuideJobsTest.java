/*
 * Exercises the campus guide home page. The session opens on it, and its tiles lead to the
 * services, links and security pages. The header search filters results of several kinds and opens
 * one, the feedback tile starts a mail intent, and an emergency announcement set on the model
 * pushes its own page. Each test runs on a StudentSession created in start() and stopped in
 * stop(). Steps that leave a page call back(), so the next tap is made on the guide again.
 */
package com.dravizo.view.page.campusguide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.studentlifemobileapi.resource.StoreAnnouncement;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.campuslinks.CampusLinksSubPage;
import com.dravizo.view.page.map.CampusPOISubPage;

import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The campus guide of the seeded school: its tiles, banner, footer and header, and the pages they open
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CampusGuideJobsTest {

	private StudentSession app;

	@Before
	public void start() throws Exception {
		this.app = StudentSession.start();
	}

	@After
	public void stop() {
		this.app.stop();
	}

	@Test
	public void tilesOfTheAppConfigurationOpenTheirPages() {
		// No tap comes first: the guide must already be the top page once the session starts.
		assertTrue(this.app.host.topPage() instanceof CampusGuidePage);
		List<String> texts = this.app.host.screenTexts();
		assertTrue(texts.containsAll(java.util.Arrays.asList("On campus", "Schedule", "Campus life", "Advisors", "Campus tours", "Feedback")));

		assertTrue(this.app.host.tap("Services"));
		assertTrue(this.app.host.topPage() instanceof CampusServicesSubPage);
		assertTrue(this.app.host.screenTexts().contains("Health Center"));
		this.app.host.back();

		// the links tile lists the links its parameters name
		assertTrue(this.app.host.tap("Links"));
		assertTrue(this.app.host.topPage() instanceof CampusLinksSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(java.util.Arrays.asList("Campus map", "Campus services")));
		this.app.host.back();

		// the featured security tile is the banner's button
		assertTrue(this.app.host.tap("Campus Security"));
		assertTrue(this.app.host.topPage() instanceof CampusSecurityV2SubPage);
		assertTrue(this.app.host.screenTexts().containsAll(java.util.Arrays.asList("Safety patrols and walk-home escorts, day and night.", "555-0199")));
	}

	@Test
	public void globalSearchOpensThePageOfAResult() {
		this.app.click(R.id.header_search_button);
		assertTrue(this.app.host.topPage() instanceof GlobalSearchSubPage);

		// Typing into the overlay's field updates the results with no submit step. The query must
		// match a place and a job, while a service that doesn't name it is left out.
		this.app.type(R.id.subpage_search_overlay_header_edittext, "library");
		assertTrue(this.app.host.screenTexts().containsAll(java.util.Arrays.asList("Main Library", "Library assistant")));
		assertFalse(this.app.host.screenTexts().contains("Health Center"));

		assertTrue(this.app.host.tap("Main Library"));
		assertTrue(this.app.host.topPage() instanceof CampusPOISubPage);
		assertTrue(this.app.host.screenTexts().containsAll(java.util.Arrays.asList("Floor data", "2", "Ground floor")));
	}

	@Test
	public void feedbackButtonWritesToTheSupport() {
		assertTrue(this.app.host.tap("Feedback"));

		// Feedback opens no page. The started activity must be an ACTION_SEND intent whose first
		// recipient is the support address.
		Intent mail = shadowOf(this.app.host.activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@campus.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void emergencyAnnouncementShowsUntilRead() throws Exception {
		// The announcement is built from JSON with priority 2 and handed to the unread content
		// counter as its most recent one. settle() then lets the UI react, so the emergency page
		// can reach the top.
		StoreAnnouncement emergency = new StoreAnnouncement(new JSONObject().put("id", 7).put("store_id", 1).put("subject", "Campus closed")
				.put("message", "Snow storm: stay home today.").put("message_img_url", "").put("sent_time", 1764590400L).put("priority", 2));
		this.app.host.activity.getController().getModel().getUnreadContentCounter().setMostRecentStoreAnnouncement(emergency);
		this.app.host.settle();

		assertTrue(this.app.host.topPage() instanceof EmergencyNotificationSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(java.util.Arrays.asList("Campus closed", "Snow storm: stay home today.")));

		this.app.host.back();
		assertTrue(this.app.host.topPage() instanceof CampusGuidePage);
		// Going back from the emergency page must clear the counter's current emergency
		// announcement, so it isn't shown again.
		assertNull(this.app.host.activity.getController().getModel().getUnreadContentCounter().getCurrentEmergencyAnnouncement());
	}
}
