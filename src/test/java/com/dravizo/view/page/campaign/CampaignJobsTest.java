/*
 * Drives the app through a campaign's details page and the pages it opens, asserting on the type
 * of the top page and on the texts shown after each step. Each test gets its own StudentSession
 * from start() and releases it in stop(), so the host's page stack begins fresh. The test taps
 * visible texts through the host and calls back() to return to the campaign before it tries the
 * next link.
 */
package com.dravizo.view.page.campaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.view.page.campusdirectory.CampusServicesSubPage;
import com.dravizo.view.page.generic.FullImageDisplaySubPage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * School campaigns: the list and the details of a campaign, with its images and links
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CampaignJobsTest {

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
	public void campaignOpensItsImagesAndLinks() {
		assertTrue(this.app.host.tap("Campaigns"));
		assertTrue(this.app.host.tap("Green campus week"));
		assertTrue(this.app.host.topPage() instanceof SchoolCampaignDetailsSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Green campus week", "Recycling drives and bike repair all week.", "Bike repair day", "Campus services")));

		assertTrue(this.app.host.tap("Bike repair day"));
		assertTrue(this.app.host.topPage() instanceof FullImageDisplaySubPage);
		// the picture goes to the app that the user chooses as a content URI, which that app may read
		this.app.click(R.id.header_share_button);
		// The share click starts a chooser, and the intent actually shared travels inside it as
		// EXTRA_INTENT, so the test unwraps it before checking its stream.
		Intent share = shadowOf(this.app.host.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("content", share.<Uri>getParcelableExtra(Intent.EXTRA_STREAM).getScheme());
		this.app.host.back();

		assertTrue(this.app.host.tap("Campus services"));
		assertTrue(this.app.host.topPage() instanceof CampusServicesSubPage);
	}
}
