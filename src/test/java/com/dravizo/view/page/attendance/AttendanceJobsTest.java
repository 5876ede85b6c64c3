package com.dravizo.view.page.attendance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.androidutils.view.uicomponents.ratingbar.OLLTintableRatingBar;
import com.dravizo.view.page.events.EventDetailsSubPage;


import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Check-in by QR code to an event or a service provider, and the rating that follows
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class AttendanceJobsTest {

	private StudentSession app;

	@Before
	public void start() throws Exception {
		this.app = StudentSession.start();
		// Granted up front so the scan page can start its camera without a permission prompt.
		shadowOf(this.app.host.activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
	}

	@After
	public void stop() {
		// The field is static, so it outlives the test that lowers it; 60 * 60 restores the
		// one-hour wait for the tests that follow.
		RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = 60 * 60;
		this.app.stop();
	}

	/**
	 * Opens the scan page from the campus guide and shows it the QR code once its camera runs (it starts a moment after the page opens)
	 */
	private void scan(String qrCode) throws InterruptedException {
		assertTrue(this.app.host.tap("Check in"));
		// Tries up to 50 times, 100 ms apart, about 5 seconds in all; running out does not fail
		// here, only the next assertion does.
		for (int i = 0; i < 50 && !this.app.host.scan(qrCode); i++) {
			Thread.sleep(100);
			this.app.host.settle();
		}
	}

	/**
	 * Taps the star of the rating (of 5) and submits it
	 */
	private void rate(int star) {
		assertTrue(this.app.host.click("subpage_item_rating_ratingbar", star));
		assertTrue(this.app.host.tap("Submit rating"));
	}

	@Test
	public void eventQRCodeVerifiesTheAttendanceThenTheEventIsRated() throws Exception {
		this.scan("ea$welcome-fair-2025");
		assertTrue(this.app.host.screenTexts().contains("Checked in successfully"));
		assertTrue(this.app.host.tap("OK"));

		assertTrue(this.app.host.tap("Attended events"));
		assertTrue(this.app.host.tap("Welcome week fair"));
		// the event is over and the attendance verified: the rating is asked for
		assertTrue(this.app.host.topPage() instanceof RatingSubPage);
		// no star chosen yet: the app keeps Submit rating disabled, so the tap does nothing
		assertFalse(this.app.host.tap("Submit rating"));
		assertTrue(this.app.host.refused());
		assertTrue(this.app.host.topPage() instanceof RatingSubPage);
		this.rate(4);

		assertTrue(this.app.host.topPage() instanceof EventDetailsSubPage);
		assertTrue(this.app.shows(R.id.subpage_user_event_display_my_rating_container));
		// 4 stars of 5 read as 80 percent.
		assertEquals(80, ((OLLTintableRatingBar) this.app.host.topPage().getView().findViewById(R.id.subpage_user_event_display_avg_rating_bar)).getRatingPercent());
	}

	@Test
	public void unknownQRCodeIsRefused() throws Exception {
		this.scan("ea$not-an-event");

		assertTrue(this.app.host.screenTexts().contains("Could not check in to the event please try again"));
		assertTrue(this.app.host.topPage() instanceof QRScanningSubPage);
	}

	@Test
	public void serviceProviderCheckInIsRatedAfterTheVisit() throws Exception {
		this.scan("sp$health-desk-1");
		assertTrue(this.app.host.screenTexts().contains("Checked in successfully"));
		assertTrue(this.app.host.tap("OK"));

		// the rating is asked for once the visit is over (an hour after the check-in; none here)
		RatingSubPage.CHECKIN_TIME_TO_RATE_SECONDS = 0;
		// Lets time pass since the check-in, so it is past the zero-second wait.
		Thread.sleep(1000);
		// The prompt opens a page, so it runs on the UI thread; settle lets that page show before
		// the checks.
		this.app.host.activity.runOnUiThread(() -> RatingSubPage.promptForForcedRatingIfNeeded(this.app.mainView()));
		this.app.host.settle();
		assertTrue(this.app.host.topPage() instanceof RatingSubPage);
		assertTrue(this.app.host.screenTexts().contains("Dr. Maya Chen"));
		this.rate(5);

		assertFalse(this.app.host.topPage() instanceof RatingSubPage);
		// Asked again after rating, the prompt must not come back for the same visit.
		this.app.host.activity.runOnUiThread(() -> RatingSubPage.promptForForcedRatingIfNeeded(this.app.mainView()));
		this.app.host.settle();
		assertFalse(this.app.host.topPage() instanceof RatingSubPage);
		assertTrue(this.app.host.screenTexts().contains("Campus life"));
	}
}
