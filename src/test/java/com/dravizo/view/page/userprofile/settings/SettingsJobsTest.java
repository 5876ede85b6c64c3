/*
 * Checks the profile and settings pages of the app against a StandInWebService. Most tests sign
 * Ann up as a Student through the onboarding flow and then reach settings from the profile tab or
 * the header's settings button. Each check reads one of three things: the shown texts, the app's
 * managers through its controller, or the user record the service stores, found by storedUser.
 */
package com.dravizo.view.page.userprofile.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.androidutils.view.uicomponents.OnOffOptionView;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.onboarding.OnBoardingHomePage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile and its settings, reached from the profile tab and the campus guide's settings button: the profile
 * fields, a persona attribute, the password, a school email, the unit system, notifications, privacy, the version,
 * signing out, and the choice of experience of a visitor.
 */
@RunWith(RobolectricTestRunner.class)
public class SettingsJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// The service is started before the host, and stop tears them down in the reverse order.
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	/**
	 * Goes through onboarding as a Student before host.signUp, so the account carries the Student
	 * experience.
	 */
	private void signUp() {
		assertTrue(this.host.tap("Sign up"));
		assertTrue(this.host.tap("Student"));
		assertTrue(this.host.tap("OK"));
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
	}


	/** the user as the web service holds him */
	private JSONObject storedUser() throws Exception {
		// Scans the service's user records for Ann's email; it gives null when none matches, and
		// the callers' getString or getBoolean would then throw.
		for (JSONObject user : this.webService.records("user")) {
			if ("ann@salem.example".equals(user.optString("email"))) {
				return user;
			}
		}
		return null;
	}

	@Test
	public void editsHisNameBioAndExperience() throws Exception {
		this.signUp();
		this.host.click(R.id.main_view_bottom_tab_profile);
		this.host.click(R.id.header_edit_button);

		// Tapping the shown first name opens its text-field page, whose edit box is typed into and
		// validated.
		assertTrue(this.host.tap("Ann"));
		this.host.type("subpage_text_field_value_edit_edittext", "Anna");
		this.host.click(R.id.header_validate_button);
		this.host.click(R.id.subpage_user_profile_edit_bio_button);
		this.host.type("subpage_text_field_value_edit_edittext", "Biology fan");
		this.host.click(R.id.header_validate_button);
		assertTrue(this.host.tap("Student"));
		assertTrue(this.host.tap("Visitor"));
		this.host.click(R.id.header_validate_button);

		assertTrue(this.host.screenTexts().containsAll(Arrays.asList("Anna", "Biology fan", "Visitor")));
		assertEquals("Anna", this.storedUser().getString("firstname"));
		assertEquals("Biology fan", this.storedUser().getString("looking_for"));
		// After choosing Visitor in place of Student, the service stores the user's persona as id
		// 2.
		assertEquals(2, this.storedUser().getInt("school_persona_id"));
	}

	@Test
	public void editsAPersonaAttribute() {
		this.signUp();
		// Only the first attribute from the service is edited, and the check below reads the first
		// one again.
		final PersonaAttribute yearOfStudy = this.personaAttributes().get(0);
		final MainView mainView = this.host.activity.getController().getMainView();
		// as the edit profile page opens it
		this.host.activity.runOnUiThread(() -> mainView.openPage(new PersonaAttributeEditSubPage(mainView, yearOfStudy)));
		this.host.settle();

		assertTrue(this.host.tap("3rd"));
		this.host.click(R.id.header_validate_button);

		// Validating closes the attribute page.
		assertFalse(mainView.getPagesContainer().getTopPage() instanceof PersonaAttributeEditSubPage);
		// The attributes are fetched again, so the values checked are the ones the service now
		// holds.
		assertEquals(Arrays.asList("3rd"), this.personaAttributes().get(0).user_values);
	}

	private List<PersonaAttribute> personaAttributes() {
		final List<PersonaAttribute> result = new ArrayList<>();
		// The callback fills the list once settle lets the request finish; if it never runs the
		// list stays empty and get(0) fails.
		this.host.activity.getController().getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {
			@Override
			public void result(List<PersonaAttribute> attributes) {
				result.addAll(attributes);
			}
		});
		this.host.settle();
		return result;
	}

	@Test
	public void changesHisPasswordThenSignsOutAndInWithIt() {
		this.signUp();
		this.host.click(R.id.header_settings_button);
		assertTrue(this.host.tap("Change password"));
		this.host.type("subpage_change_password_current_edittext", "wrong1");
		this.host.type("subpage_change_password_new_edittext", "secret2");
		this.host.type("subpage_change_password_confirm_edittext", "secret3");
		this.host.click(R.id.header_validate_button);
		// A wrong current password together with mismatched new ones is refused for the mismatch,
		// so that check comes first.
		assertTrue(this.host.screenTexts().contains("The new passwords don't match"));
		assertTrue(this.host.tap("OK"));
		this.host.type("subpage_change_password_confirm_edittext", "secret2");
		this.host.click(R.id.header_validate_button);
		// With matching new passwords, the wrong current one is then refused with the
		// bad-credentials message.
		assertTrue(this.host.screenTexts().contains(this.host.activity.getString(R.string.error_bad_credentials))); // the current password is not his
		assertTrue(this.host.tap("OK"));
		this.host.type("subpage_change_password_current_edittext", "secret1");
		this.host.click(R.id.header_validate_button);
		// A correct current password returns to the settings page.
		assertTrue(this.host.topPage() instanceof UserSettingsSubPage);

		assertTrue(this.host.tap("Log out"));
		assertTrue(this.host.tap("Yes"));
		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());
		assertTrue(this.host.topPage() instanceof OnBoardingHomePage);

		this.host.signIn("ann@salem.example", "secret1");
		// The old password no longer signs in, and no user becomes current.
		assertNull(this.host.activity.getController().getSessionManager().getCurrentUser());
		this.host.signIn("ann@salem.example", "secret2");
		assertEquals("ann@salem.example", this.host.activity.getController().getSessionManager().getCurrentUser().email);
	}

	@Test
	public void addsASchoolEmail() throws Exception {
		this.signUp();
		this.host.click(R.id.header_settings_button);
		assertTrue(this.host.tap("Account email addresses"));
		assertTrue(this.host.tap("Add school email"));

		this.host.type("subpage_add_school_email_edittext", "ann@gmail.example");
		this.host.click(R.id.header_validate_button);
		assertTrue(this.host.screenTexts().contains("Only these email domains are allowed: salem.example"));
		assertTrue(this.host.tap("OK"));
		this.host.type("subpage_add_school_email_edittext", "ann.lee@salem.example");
		this.host.click(R.id.header_validate_button);

		assertTrue(this.host.screenTexts().contains("A verification link was sent to ann.lee@salem.example"));
		assertTrue(this.host.topPage() instanceof UserAccountEmailsSubPage);
		assertTrue(this.host.screenTexts().contains("ann.lee@salem.example"));
		assertEquals("ann.lee@salem.example", this.storedUser().getJSONArray("secondary_emails").getJSONObject(0).getString("secondary_email"));
	}

	@Test
	public void keepsHisUnitSystemNotificationAndPrivacyChoices() throws Exception {
		this.signUp();
		this.host.click(R.id.header_settings_button);

		assertTrue(this.host.tap("Unit system"));
		assertTrue(this.host.tap("Miles"));
		// Choosing Miles stores unit system 1 in the settings manager.
		assertEquals(1, this.host.activity.getController().getSettingsManager().getUnitSystem());
		this.host.back();

		assertTrue(this.host.tap("Notifications"));
		// Tapping the Messages entry turns chat notifications off on the service.
		assertTrue(this.host.tap("Messages"));
		assertFalse(this.storedUser().getBoolean("chat_notify"));
		// the campus feed's switch turned off leaves the groups' one on
		assertTrue(this.host.tap("Campus feed notifications"));
		assertTrue(this.host.click(R.id.component_onoffsetting_switch));
		assertFalse(this.storedUser().getBoolean("campus_wall_notify"));
		this.host.back();
		assertTrue(this.host.tap("Groups feed notifications"));
		// Reads the switch on the groups feed's own page.
		assertTrue(((OnOffOptionView) this.host.topPage().getView().findViewById(R.id.subpage_tree_root_settings_onoffsettingsview)).isChecked());
		this.host.back();
		this.host.back();

		assertTrue(this.host.tap("Privacy"));
		assertTrue(this.host.tap("Timetable"));
		assertEquals(Boolean.FALSE, this.host.activity.getController().getSessionManager().getCurrentUser().user_cal_share); // as the web service answered
		this.host.back();

		assertTrue(this.host.tap("Version information"));
		// The screen texts are joined so the version line is found even when it is part of a
		// longer text.
		assertTrue(String.join("\n", this.host.screenTexts()).contains("Version name: 5.46.0_722"));
	}

	@Test
	public void aVisitorChoosesAnotherExperience() {
		assertTrue(this.host.tap("Sign up"));
		assertTrue(this.host.tap("Visitor"));
		// The visitor signs up with no account and reaches settings directly.
		assertTrue(this.host.tap("OK"));
		this.host.click(R.id.header_settings_button);

		assertTrue(this.host.tap("Select your experience"));
		// Choosing another experience clears the selected persona and returns to onboarding.
		assertNull(this.host.activity.getController().getSettingsManager().getSelectedSchoolPersona());
		assertTrue(this.host.topPage() instanceof OnBoardingHomePage);
		assertTrue(this.host.tap("Sign up"));
		assertTrue(this.host.tap("Student"));
		assertTrue(this.host.tap("OK"));
		// Going through onboarding again as a Student makes Student the selected persona.
		assertEquals("Student", this.host.activity.getController().getSettingsManager().getSelectedSchoolPersona().name);
	}
}
