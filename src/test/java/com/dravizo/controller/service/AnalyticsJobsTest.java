package com.dravizo.controller.service;

import static org.junit.Assert.assertTrue;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The app's analytics: the events of the user's taps are kept on the device, then sent to the web service as a batch
 * of app_event records every 30 seconds or when the app goes to the background.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsJobsTest {

	private StudentSession session;

	@Before
	public void start() throws Exception {
		this.session = StudentSession.start();
	}

	@After
	public void stop() {
		this.session.stop();
	}

	@Test
	public void aTapsEventReachesTheWebServiceWhenTheAppGoesToTheBackground() throws Exception {
		this.session.host.click(R.id.header_settings_button);
		// Going to the background sends the batch at once, so the test need not wait 30 s.
		this.session.host.home();

		boolean sent = false;
		for (JSONObject event : this.session.webService.records("app_event")) {
			// The batch may hold other events; one matching the tap, made on the campus guide, is
			// enough.
			sent |= event.getInt("action_id") == OLLAAppAction.SETTINGS_BUTTON.getId() && event.getInt("current_context_id") == OLLAAppContext.CAMPUS_GUIDE.getId();
		}
		assertTrue(sent);
	}
}
