package com.dravizo.view.page.login.registration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.campusguide.CampusGuidePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The normal registration, reached from the onboarding as a student: the features tour, then the form that creates
 * the profile and signs the user in; a short password is refused before the web service is asked.
 */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		// This "Sign up" is the onboarding's button; the form's submit button at the end has the
		// same text.
		assertTrue(this.host.tap("Sign up"));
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

	/**
	 * Only types the four fields; callers tap Sign up themselves.
	 */
	private void fill(String email, String password, String firstName, String lastName) {
		this.host.type("subpage_create_new_profile_sign_up_email_input_edittext", email);
		this.host.type("subpage_create_new_profile_sign_up_password_input_edittext", password);
		this.host.type("subpage_create_new_profile_sign_up_first_name_input_edittext", firstName);
		this.host.type("subpage_create_new_profile_sign_up_last_name_input_edittext", lastName);
	}

	@Test
	public void aStudentRegistersAndIsSignedIn() {
		this.fill("ann@salem.example", "secret1", "Ann", "Lee");
		// Now the form's submit, since the onboarding's button is no longer shown.
		assertTrue(this.host.tap("Sign up"));

		User user = this.host.activity.getController().getSessionManager().getCurrentUser();
		assertEquals("ann@salem.example", user.email);
		assertEquals("Ann Lee", user.username);
		assertEquals(1, user.school_persona_id); // the persona chosen in the onboarding: Student
		assertTrue(this.host.topPage() instanceof CampusGuidePage);
	}

	@Test
	public void aShortPasswordIsRefused() {
		// "abc" has 3 characters and is refused, while "secret1" with 7 is accepted.
		this.fill("ann@salem.example", "abc", "Ann", "Lee");
		assertTrue(this.host.tap("Sign up"));

		assertTrue(this.host.screenTexts().contains("Password too short"));
		// No user is signed in and the form stays open, so the fields can be corrected.
		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());
		assertTrue(this.host.topPage() instanceof RegistrationSubPage);
	}
}
