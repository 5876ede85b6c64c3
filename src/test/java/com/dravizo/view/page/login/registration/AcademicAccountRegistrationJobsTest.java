/*
 * Tests signing up and then in with a school records account. start() sets the integration
 * property only while StandInWebService starts, then walks the onboarding to the registration
 * page. signInWith() opens the school sign-in and types the username, then the password, into the
 * same dialog field, confirming each with OK. The first valid sign-in creates the profile and
 * sends a verification link, and a second one signs the user in.
 */
package com.dravizo.view.page.login.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.campusguide.CampusGuidePage;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign up of a school whose integration signs its students in (the stand-in's integration seed): with the account of the
 * school's records system the profile is made from that account, then the same account signs the user in, whose profile
 * offers his grades and finances from it
 */
@RunWith(RobolectricTestRunner.class)
public class AcademicAccountRegistrationJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		System.setProperty(StandInWebService.INTEGRATION_PROPERTY, "true");
		this.webService = StandInWebService.start();
		// The property is cleared once the service has started, so later tests in the same JVM
		// don't see it.
		System.clearProperty(StandInWebService.INTEGRATION_PROPERTY);
		this.host = AppHost.start();
		assertTrue(this.host.tap("Let's get started"));
		assertTrue(this.host.tap("Student"));
		for (int i = 0; i < 5; i++) {
			assertTrue(this.host.tap("OK")); // the persona, then the four features
		}
		assertTrue(this.host.topPage() instanceof RegistrationSubPage);
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void aStudentSignsUpThenInWithHisSchoolAccount() throws Exception {
		this.signInWith("mlopez", "wrong");
		assertTrue(this.host.screenTexts().contains(this.host.activity.getString(R.string.integration_error_message_credentials)));
		assertTrue(this.host.tap("OK"));

		this.signInWith("mlopez", "lighthouse7");
		// Valid credentials create the profile but don't sign the user in yet; a dialog reports
		// the verification link sent to the account's email.
		assertTrue(this.host.screenTexts().contains(this.host.activity.getString(R.string.verification_link_sent, "maria.lopez@salem.example")));
		assertTrue(this.host.tap("OK"));

		// the profile exists: the same account signs the user in
		this.signInWith("mlopez", "lighthouse7");
		User user = this.host.activity.getController().getSessionManager().getCurrentUser();
		assertEquals("maria.lopez@salem.example", user.email);
		assertEquals("Maria Lopez", user.username);
		assertTrue(this.host.topPage() instanceof CampusGuidePage);
		// The first academic account record must carry the school username and point to the new
		// user through owner_id.
		JSONObject account = this.webService.records("academic_account").get(0);
		assertEquals("mlopez", account.getString("username"));
		assertEquals(user.id, account.getInt("owner_id"));
	}

	@Test
	public void aStudentSignedInWithHisSchoolAccountSeesHisGradesAndFinancesFromHisProfile() {
		this.signInWith("jdoe", "harbor42");
		// As in the first test, the first sign-in only creates the profile and its dialog is
		// dismissed, and the second sign-in signs the user in.
		assertTrue(this.host.tap("OK"));
		this.signInWith("jdoe", "harbor42");
		this.host.click(R.id.main_view_bottom_tab_profile);

		assertTrue(this.host.tap("Grades"));
		assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Fall 2025", "BIO 101", "A-", "3.50")));
		this.host.back();
		assertTrue(this.host.tap("Finances"));
		assertTrue(this.host.screenTexts().containsAll(Arrays.asList("USD 1250.00", "Your account is on hold")));
	}

	private void signInWith(String username, String password) {
		assertTrue(this.host.tap("Sign in with Salem SIS"));
		assertTrue(this.host.type("dialog_content_edittext", username));
		assertTrue(this.host.tap("OK"));
		assertTrue(this.host.type("dialog_content_edittext", password));
		assertTrue(this.host.tap("OK"));
	}
}
