/*
 * Tests the sign-in page against a StandInWebService. start() signs a user up, logs out, settles
 * and taps Sign in, so each test begins on the login page with one registered account. signIn()
 * types the email and the password and taps Sign in. The tests then check the session manager's
 * current user and the page or message shown, and stop() shuts the host before the web service.
 */
package com.dravizo.view.page.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.view.page.campusguide.CampusGuidePage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The sign in page, opened from the onboarding: a registered user signs in with his password; a wrong password,
 * an account not verified yet or an empty field is refused and the page says why; the password recovery email
 * goes to registered addresses only.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
		// Logging out after the sign-up leaves the account registered but no current user, which
		// is the state every test needs. settle() lets the UI reach the page that offers Sign in.
		this.host.activity.actionLogout();
		this.host.settle();
		assertTrue(this.host.tap("Sign in"));
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	private void signIn(String email, String password) {
		this.host.type("subpage_login_email_edittext", email);
		this.host.type("subpage_login_password_edittext", password);
		assertTrue(this.host.tap("Sign in"));
	}

	@Test
	public void signsInWithHisPassword() {
		this.signIn("ann@salem.example", "secret1");

		assertEquals("ann@salem.example", this.host.activity.getController().getSessionManager().getCurrentUser().email);
		assertTrue(this.host.topPage() instanceof CampusGuidePage);
	}

	@Test
	public void aWrongPasswordIsRefusedAndTheRecoveryIsOffered() {
		this.signIn("ann@salem.example", "wrong1");

		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());
		assertTrue(this.host.topPage() instanceof LoginSubPage);
		assertTrue(this.host.screenTexts().contains("Invalid email or password"));
		assertTrue(this.host.tap("Recover"));
		assertTrue(this.host.screenTexts().contains("A password recovery email was sent to ann@salem.example"));
	}

	@Test
	public void anAccountNotVerifiedIsRefusedAndTheLinkCanBeSentAgain() {
		// start() never signs this address up, yet it is refused as not verified, so the account
		// must come from the web service's own data.
		this.signIn("uma@salem.example", "welcome1");

		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());
		assertTrue(this.host.tap("Resend link"));
		assertTrue(this.host.screenTexts().contains("A verification link was sent to uma@salem.example"));
	}

	@Test
	public void anEmptyFieldOrAnUnknownRecoveryEmailIsRefused() {
		this.host.type("subpage_login_email_edittext", "ann@salem.example");
		// An empty password must stop the sign-in with a dialog, which is dismissed with OK before
		// the recovery check.
		this.host.type("subpage_login_password_edittext", "");
		assertTrue(this.host.tap("Sign in"));
		assertTrue(this.host.screenTexts().contains("Please complete all fields"));
		assertTrue(this.host.tap("OK"));
		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());

		this.host.type("subpage_login_email_edittext", "nobody@salem.example");
		assertTrue(this.host.tap("Recover"));
		assertTrue(this.host.screenTexts().contains("Invalid email address"));
	}
}
