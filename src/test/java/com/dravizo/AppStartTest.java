package com.dravizo;

import static org.junit.Assert.assertTrue;

import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.campusguide.CampusGuidePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void reachesTheCampusGuideOfTheSeededSchoolThroughTheOnboarding() {
		// The seeded school's name must already show on the first screen, before any tap.
		assertTrue(this.host.screenTexts().contains("Salem University"));

		assertTrue(this.host.tap("Sign up"));
		assertTrue(this.host.tap("Visitor"));
		assertTrue(this.host.tap("OK"));

		// Both the page type and a text of that page are checked, so a wrong page showing the same
		// label still fails.
		assertTrue(this.host.topPage() instanceof CampusGuidePage);
		assertTrue(this.host.screenTexts().contains("Campus map"));
	}
}
