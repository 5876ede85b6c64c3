/*
 * Checks the campus directory pages by tapping visible texts through the session's host, then
 * asserting on the page on top and the texts it shows. Each test gets a fresh StudentSession from
 * start() and releases it in stop(). The tests cover four flows: narrowing services by a category
 * picked from the title, a service's detail page, reaching an advisor through a started mail
 * intent, and a deal's detail page.
 */
package com.dravizo.view.page.campusdirectory;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dravizo.StudentSession;
import com.dravizo.view.page.categories.CategorySelectionSubPage;
import com.dravizo.view.page.store.DealDetailSubPage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The campus directory: services by category and the page of a service, advisors, the deals of the campus
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class CampusDirectoryJobsTest {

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
	public void categoryChosenFromTheTitleKeepsItsServices() {
		assertTrue(this.app.host.tap("Services"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Health Center", "Counselling", "Registrar")));

		assertTrue(this.app.host.tap("Services")); // the title opens the categories
		assertTrue(this.app.host.topPage() instanceof CategorySelectionSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Health", "Academic", "Safety")));
		// Picking Academic must narrow the list. Registrar stays and Health Center is gone, which
		// the two checks below prove.
		assertTrue(this.app.host.tap("Academic"));

		assertTrue(this.app.host.topPage() instanceof CampusServicesSubPage);
		assertTrue(this.app.host.screenTexts().contains("Registrar"));
		assertFalse(this.app.host.screenTexts().contains("Health Center"));
	}

	@Test
	public void servicePageShowsItsDetails() {
		assertTrue(this.app.host.tap("Services"));
		assertTrue(this.app.host.tap("Health Center"));

		assertTrue(this.app.host.topPage() instanceof CampusServiceSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Service details", "Health Center", "Walk-in clinic for students.",
				"555-0101", "health@salem.example")));
	}

	@Test
	public void advisorIsReachedByPhoneOrMail() {
		assertTrue(this.app.host.tap("Advisors"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Jordan Blake", "Priya Natarajan")));

		assertTrue(this.app.host.tap("Jordan Blake"));
		assertTrue(this.app.host.tap("jblake@salem.example")); // in the dialog of his contacts
		// Tapping the address opens no page but starts an activity, which Robolectric records. The
		// mail's recipients are read from EXTRA_EMAIL, and the first entry must be the tapped
		// address.
		Intent mail = shadowOf(this.app.host.activity).getNextStartedActivity();
		assertEquals("jblake@salem.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
	}

	@Test
	public void campusDealOpensItsDetails() {
		assertTrue(this.app.host.tap("Deals"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("10% off union hoodies", "Free coffee on Mondays")));

		assertTrue(this.app.host.tap("Free coffee on Mondays"));
		assertTrue(this.app.host.topPage() instanceof DealDetailSubPage);
		// The deal page lists its title, its description and a location line.
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Free coffee on Mondays", "One free coffee at the union cafe every Monday morning.",
				"Harbor Center Suite 1")));
	}
}
