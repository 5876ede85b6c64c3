/*
 * Signs a new user up against StandInWebService, opens OnBoardingSetupSubPage directly on the UI
 * thread and walks through its three steps. The first step is a picture, delivered through the
 * shadow activity as the picker's result and then cropped; the second is a single choice answer
 * and the third a multiple choice answer. The checks read back both the session's current user and
 * the persona attributes that the web service API returns. The web service is started before the
 * host and stopped after it.
 */
package com.dravizo.view.page.onboarding.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.studentlifemobileapi.resource.PersonaAttribute;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.utils.Callback;
import com.dravizo.view.MainView;
import com.dravizo.view.page.campusguide.CampusGuidePage;

import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The profile set-up after the first sign in (opened as MainView and RCViewPage open it): a profile picture chosen
 * from the photo library and cropped, the answer to each persona attribute question; the last step saves them all.
 */
@RunWith(RobolectricTestRunner.class)
public class OnBoardingSetupJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		// The set-up is checked against this signed up user: its avatar and persona flags at the
		// end.
		this.host.signUp("ann@salem.example", "secret1", "Ann", "Lee");
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void thePictureAndTheAnswersAreSaved() throws Exception {
		final MainView mainView = this.host.activity.getController().getMainView();
		// Opening a page touches views, so it runs on the UI thread and is settled before the step
		// counter is read.
		this.host.activity.runOnUiThread(() -> mainView.openPage(new OnBoardingSetupSubPage(mainView)));
		this.host.settle();
		assertTrue(this.host.screenTexts().contains("1 of 3"));

		// the picture: the photo library (the device's picker answers with a picture) then the cropping page
		assertTrue(this.host.tap("Add photo"));
		assertTrue(this.host.tap("Photo library"));
		// The picker's intent is kept so that the result below is delivered against the same
		// request.
		Intent picker = shadowOf(this.host.activity).getNextStartedActivityForResult().intent;
		Uri picture = Uri.parse("content://media/external/images/media/7");
		// The content Uri is backed by a real image file read from the working directory, so the
		// app can open the chosen picture through its ContentResolver.
		shadowOf(this.host.activity.getContentResolver()).registerInputStream(picture, new FileInputStream("stubs/webservice/images/school_logo.png"));
		shadowOf(this.host.activity).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(picture));
		this.host.settle();
		// the cropping page shows the picture under its header
		assertTrue(this.host.activity.findViewById(R.id.subpage_image_cropping_view).getHeight() > 0);
		this.host.activity.findViewById(R.id.header_validate_button).performClick();
		this.host.settle();
		this.host.activity.findViewById(R.id.subpage_onboarding_setup_picture_next_button).performClick();
		this.host.settle();

		// the single choice question, then the multiple choice one
		assertTrue(this.host.screenTexts().contains("2 of 3"));
		assertTrue(this.host.tap("2nd"));
		this.host.activity.findViewById(R.id.subpage_onboarding_setup_single_choice_next_button).performClick();
		this.host.settle();
		assertTrue(this.host.tap("Sports"));
		assertTrue(this.host.tap("Music"));
		assertTrue(this.host.tap("Research"));
		assertTrue(this.host.tap("Let's get started"));

		assertTrue(mainView.getPagesContainer().getTopPage() instanceof CampusGuidePage);
		User user = this.host.activity.getController().getSessionManager().getCurrentUser();
		assertTrue(user.persona_attributes_initialized);
		assertTrue(user.has_avatar);
		// The regex drops the last path segment of the service URL: a URL ending in /api keeps
		// only its scheme, host and port, and /images/ follows. A last segment holding a colon is
		// not matched, so a bare host with port is left whole.
		assertTrue(user.avatar_url.startsWith(this.webService.getServiceURL().replaceAll("/[^/:]*$", "") + "/images/"));
		List<PersonaAttribute> attributes = this.personaAttributes();
		// The first attribute holds the single answer and the second the three choices, in the
		// order they were tapped.
		assertEquals(Arrays.asList("2nd"), attributes.get(0).user_values);
		assertEquals(Arrays.asList("Sports", "Music", "Research"), attributes.get(1).user_values);
	}

	private List<PersonaAttribute> personaAttributes() {
		final List<PersonaAttribute> result = new ArrayList<>();
		// The attributes come back in a callback, and result is read only after settle() returns.
		this.host.activity.getController().getWebserviceAPISubController().getPersonaAttributes(new Callback<List<PersonaAttribute>>() {
			@Override
			public void result(List<PersonaAttribute> attributes) {
				result.addAll(attributes);
			}
		});
		this.host.settle();
		return result;
	}
}
