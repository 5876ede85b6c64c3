/*
 * Covers the events list and its search, an event's details and host, and the user's upcoming
 * events, each test on a StudentSession opened in start() and closed in stop(). Adding an event
 * must hide the Add button and schedule a reminder alarm. Removing it through the event page's
 * context button must bring Add back, cancel that alarm and drop the event from the upcoming list.
 * reminderAlarmSet() reads the alarms held by the shadow AlarmManager to check this.
 */
package com.dravizo.view.page.events;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;

import com.dravizo.R;
import com.dravizo.StudentSession;
import com.dravizo.view.page.store.StoreHomeSubPage;

import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * Campus events: the list and its search, the details of an event, the user's upcoming events
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2400dp")
public class EventsJobsTest {

	private StudentSession app;

	@Before
	public void start() throws Exception {
		this.app = StudentSession.start();
	}

	@After
	public void stop() {
		this.app.stop();
	}

	@Test
	public void searchedEventShowsItsDetailsAndHost() {
		assertTrue(this.app.host.tap("Events"));
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Welcome week fair", "Chess night", "Spring concert")));

		this.app.click(R.id.header_search_button);
		this.app.type(R.id.component_search_bar_search_edittext, "concert");
		assertTrue(this.app.host.screenTexts().contains("Spring concert"));
		assertFalse(this.app.host.screenTexts().contains("Chess night"));

		assertTrue(this.app.host.tap("Spring concert"));
		assertTrue(this.app.host.topPage() instanceof EventDetailsSubPage);
		assertTrue(this.app.host.screenTexts().containsAll(Arrays.asList("Spring concert", "Bands from the music club on the harbor lawn.", "Harbor Center", "Student Union")));

		assertTrue(this.app.host.tap("Student Union"));
		assertTrue(this.app.host.topPage() instanceof StoreHomeSubPage);
	}

	@Test
	public void eventAddedToTheScheduleIsAnUpcomingEventUntilRemoved() {
		assertTrue(this.app.host.tap("Events"));
		assertTrue(this.app.host.tap("Spring concert"));
		assertTrue(this.app.host.tap("Add"));
		assertFalse(this.app.host.screenTexts().contains("Add"));
		assertTrue(this.reminderAlarmSet("ollreminder://2/3")); // its reminder, under the campus event's id

		// The upcoming events page is pushed directly with the session's main view, since no tap
		// in this test reaches it.
		this.app.open(new MyUpcomingEventsSubPage(this.app.mainView()));
		assertTrue(this.app.host.screenTexts().contains("Spring concert"));
		assertTrue(this.app.host.tap("Spring concert"));

		// the event page removes it from the schedule
		this.app.click(R.id.header_context_button);
		assertTrue(this.app.host.tap("Yes"));
		assertTrue(this.app.host.screenTexts().contains("Add"));
		assertFalse(this.reminderAlarmSet("ollreminder://2/3"));
		// The two backs leave the event page and the old upcoming list before a new list is opened
		// to check the removal.
		this.app.host.back();
		this.app.host.back();
		this.app.open(new MyUpcomingEventsSubPage(this.app.mainView()));
		assertFalse(this.app.host.screenTexts().contains("Spring concert"));
	}

	/**
	 * @param data the data of a reminder's alarm intent (ollreminder://type/id)
	 */
	private boolean reminderAlarmSet(String data) {
		// Scans every alarm scheduled with the activity's AlarmManager. An alarm counts only when
		// its PendingIntent's saved intent has exactly this data string, and alarms with no
		// PendingIntent are skipped.
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) this.app.host.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if (alarm.operation != null && data.equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) {
				return true;
			}
		}
		return false;
	}
}
