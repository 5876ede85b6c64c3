package com.dravizo.controller;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.dravizo.AppHost;
import com.dravizo.R;
import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.stubs.webservice.StandInWebService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The rating prompt: from 3 days after the first use, leaving the app (back on its first page, then Yes) asks the
 * user to rate it; Later puts it off 7 days, No ends it.
 */
@RunWith(RobolectricTestRunner.class)
public class RatingPromptJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start(); // the first use
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	/**
	 * The days go by, then the user starts the app again: the time of the next prompt that the app keeps on the device
	 * (UserRatingChoiceSubModel, read when the app starts) comes that much nearer
	 */
	private void startAgainAfter(int days) {
		// The app is stopped first; it reads the time again only when it starts.
		this.host.stop();
		LongPrefFilePropertie nextPrompt = new LongPrefFilePropertie(RuntimeEnvironment.getApplication(), "Model", "user_rating_next_proposal_time_millis", 0L);
		// 24L makes the product a long: 30 days is 2,592,000,000 ms, more than an int holds; 3
		// days is 259,200,000.
		nextPrompt.setValue(nextPrompt.getValue() - days * 24L * 3600 * 1000);
		this.host = AppHost.start();
	}

	/**
	 * Back on the app's first page, then Yes to exit
	 * @return whether the rating prompt shows
	 */
	private boolean leave() {
		this.host.back();
		assertTrue(this.host.tap(this.host.activity.getString(R.string.yes)));
		return this.host.screenTexts().contains(this.host.activity.getString(R.string.app_rating));
	}

	@Test
	public void showsWhenDueOnLeavingTheAppLaterPutsItOffAndNoEndsIt() {
		// Right after the first use the prompt is not yet due, so leaving just exits.
		assertFalse(this.leave());
		assertTrue(this.host.activity.isFinishing());

		this.startAgainAfter(3);
		assertTrue(this.leave());
		assertTrue(this.host.tap(this.host.activity.getString(R.string.rating_option_later)));
		assertTrue(this.host.activity.isFinishing());

		this.startAgainAfter(6);
		// Later put it off 7 days: after 6 it is not due, after one more it is.
		assertFalse(this.leave());
		this.startAgainAfter(1);
		assertTrue(this.leave());
		assertTrue(this.host.tap(this.host.activity.getString(R.string.rating_option_no)));
		assertTrue(this.host.activity.isFinishing());

		this.startAgainAfter(30);
		// After No it never shows again, even 30 days on.
		assertFalse(this.leave());
	}
}
