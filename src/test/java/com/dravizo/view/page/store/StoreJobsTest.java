/*
 * Robolectric tests of the store and club pages, run on a tall 400 by 2400 dp screen so long pages
 * fit, each around a fresh StudentSession started before the test and stopped after it. One test
 * goes from the clubs list to a club's home; the other opens a store's home directly through
 * openLink, then walks to one of its deals and to its information page.
 */
package com.dravizo.view.page.store;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.StudentSession;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * Stores and clubs: the list, the home of a store, its deals and its information page
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class StoreJobsTest {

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
	public void clubsListOpensTheHomeOfAClub() {
		assertTrue(this.app.host.tap("Clubs"));
		assertTrue(this.app.host.screenTexts().contains("Chess Club"));
		assertFalse(this.app.host.screenTexts().contains("Student Union")); // a store, not a club

		assertTrue(this.app.host.tap("Chess Club"));
		assertTrue(this.app.host.topPage() instanceof StoreHomeSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Club details", "Chess Club", "Weekly games, all levels welcome.")));
	}

	@Test
	public void storeHomeOpensItsDealsAndItsInformation() throws Exception {
		// Opens the store home through a link carrying id 1 rather than through the list.
		this.app.openLink("Student Union", "dravizo://store", "{\"id\": 1}");
		assertTrue(this.app.host.topPage() instanceof StoreHomeSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Student Union", "The student union of Salem University.")));

		assertTrue(this.app.host.tap("Deals"));
		assertTrue(this.app.host.topPage() instanceof DealStoresListSubPage);
		assertTrue(this.app.host.tap("10% off union hoodies"));
		assertTrue(this.app.host.topPage() instanceof DealDetailSubPage);
		assertTrue(this.app.host.screenTexts().contains("Show your student card at the union shop."));
		// Two backs leave the deal detail and then the deals list, returning to the store home
		// where "Store details" is tapped.
		this.app.host.back();
		this.app.host.back();

		assertTrue(this.app.host.tap("Store details"));
		assertTrue(this.app.host.topPage() instanceof StoreInfoSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Harbor Center Suite 1", "555-0120", "union@salem.example")));
	}
}
