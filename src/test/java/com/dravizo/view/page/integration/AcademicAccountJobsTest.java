package com.dravizo.view.page.integration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.ScheduleScreen;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The academic accounts of a school with integrations (the stand-in's integration seed): linked from the schedule with the
 * records system's credentials, their events and courses (with their grades) synced into the schedule, unlinked
 */
@RunWith(RobolectricTestRunner.class)
public class AcademicAccountJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// The property is read when the web service starts, which then loads the integration seed;
		// clearing it right after keeps it from reaching web services started later in the same
		// JVM.
		System.setProperty(StandInWebService.INTEGRATION_PROPERTY, "true");
		this.webService = StandInWebService.start();
		System.clearProperty(StandInWebService.INTEGRATION_PROPERTY);
		this.host = AppHost.start();
		assertTrue(this.host.tap("Let's get started"));
		assertTrue(this.host.tap("Student"));
		assertTrue(this.host.tap("OK"));
		this.host.signUp("ann@salem.example", "pw123456", "Ann", "Lee");
		ScheduleScreen.click(this.host, "main_view_bottom_tab_schedule");
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void linkedAccountsBringTheirEventsAndCoursesIntoTheScheduleThenOneIsUnlinked() throws Exception {
		// the schedule's onboarding asks for the events integration
		assertTrue(this.host.tap("Connect Salem Portal"));
		this.link("Salem Portal", "jdoe", "wrong");
		// A refused link shows the credentials error and stores no academic account, as the next
		// two lines check.
		assertTrue(this.host.screenTexts().contains(this.host.activity.getString(R.string.integration_error_message_credentials)));
		assertTrue(this.host.tap("OK"));
		assertTrue(this.webService.records("academic_account").isEmpty());
		// Once linked, the integration's page shows the account's username, and the schedule
		// behind it has the synced event.
		this.link("Salem Portal", "jdoe", "harbor42");
		assertTrue(this.host.screenTexts().contains("jdoe"));
		this.host.back();
		assertTrue(this.host.topPage() instanceof SchedulePage);
		assertTrue(this.host.screenTexts().contains("Library shift"));

		// the drawer's row of the courses integration
		ScheduleScreen.openDrawer(this.host);
		assertTrue(this.host.tap("Connect your Salem SIS account"));
		this.link("Salem SIS", "jdoe", "harbor42");
		this.host.back();
		assertTrue(this.host.screenTexts().contains("BIO 101"));
		assertTrue(this.host.screenTexts().contains("Science Hall"));

		// the drawer stayed open under the integration's page; the events integration's account can be unlinked (the
		// courses integration signs users in: its account can't)
		assertTrue(this.host.tap("Connected to Salem Portal"));
		assertTrue(this.host.tap("Account"));
		assertTrue(this.host.tap("Unlink account"));
		assertTrue(this.host.tap("Yes"));
		assertTrue(this.host.screenTexts().contains("Connect with Salem Portal"));
		// Only the courses integration's account is left, so the one remaining record is checked
		// by its integration_data_id.
		assertEquals(1, this.webService.records("academic_account").size());
		assertEquals(1, this.webService.records("academic_account").get(0).getInt("integration_data_id"));

		// the page of a synced course: its grades tab shows the linked account's final grade
		this.host.back();
		this.host.back();
		assertTrue(this.host.tap("BIO 101"));
		assertTrue(this.host.tap("Open course details"));
		assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Grading mode: Letter", "A-")));
	}

	/**
	 * Connects the integration's account from its page with these credentials
	 */
	private void link(String integration, String username, String password) {
		// Username and password are asked in two dialogs one after the other, both using the
		// dialog_content_edittext id; each must be confirmed with OK before the next opens.
		assertTrue(this.host.tap("Connect with " + integration));
		assertTrue(this.host.type("dialog_content_edittext", username));
		assertTrue(this.host.tap("OK"));
		assertTrue(this.host.type("dialog_content_edittext", password));
		assertTrue(this.host.tap("OK"));
	}
}
