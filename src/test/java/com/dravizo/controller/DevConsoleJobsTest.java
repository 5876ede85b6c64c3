package com.dravizo.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The dev console: a user whom the web service marks as a developer (the seeded staff user) opens it from the settings,
 * its pages show the app's settings, its logs and its objects; a student's settings offer no dev options.
 */
@RunWith(RobolectricTestRunner.class)
public class DevConsoleJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		// a long press on its button shuts the console down (its logs receiver is static)
		this.host.activity.findViewById(R.id.dev_console_open_button).performLongClick();
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void theStaffUserOpensItFromTheSettingsAndItsPagesShowTheSettingsAndLogs() {
		// The first Sign in opens the login page; the second, once the fields are filled, signs
		// in.
		assertTrue(this.host.tap("Sign in"));
		this.host.type("subpage_login_email_edittext", "sam.staff@salem.example");
		this.host.type("subpage_login_password_edittext", "staff123");
		assertTrue(this.host.tap("Sign in"));
		this.host.click(R.id.header_settings_button);

		// Only a user whom the web service marks as a developer sees this entry.
		assertTrue(this.host.tap("Open dev console"));
		this.host.back(); // the analytics log the event of going back
		this.host.click(R.id.dev_console_open_button);
		// A refresh makes the pages show the log written by going back.
		this.host.click(R.id.dev_console_header_refresh_button);

		List<String> pages = this.host.screenTexts();
		assertTrue(pages.containsAll(Arrays.asList("Start console on app launch", "Keep cookies", "Integration dev env")));
		// An analytics log line: its name, then a time as year_month_day_hour:minute:second.
		assertTrue(pages.stream().anyMatch(text -> text.matches("ANALYTICS_OLL\\S* - \\d{4}_\\d\\d_\\d\\d_\\d\\d:\\d\\d:\\d\\d")));
		// The User page shows the signed in user as JSON.
		assertTrue(pages.contains("User") && String.join("\n", pages).contains("\"email\": \"sam.staff@salem.example\""));
	}

	@Test
	public void aStudentsSettingsOfferNoDevOptions() {
		assertTrue(this.host.tap("Sign up"));
		assertTrue(this.host.tap("Student"));
		assertTrue(this.host.tap("OK"));
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
		this.host.click(R.id.header_settings_button);

		assertTrue(this.host.screenTexts().contains("Log out"));
		assertFalse(this.host.screenTexts().contains("Open dev console"));
	}
}
