/*
 * Drives the schedule's calendar features as a signed up user, with StandInWebService and a fresh
 * AppHost per test as in the other schedule tests. School calendars are reached from the action
 * button of a drawer title row, and their subscription is checked both on screen and through a
 * blocking get of the calendar from the web service. Device calendars are made by inserting rows
 * through the ContentResolver into a registered calendar provider. The last test writes a term and
 * an event to the web service only, restarts the host while the web service is held busy, and
 * polls the local schedule until the start's sync brings the event in.
 */
package com.dravizo.view.page.schedule.subpage.calendars;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.net.Uri;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dravizo.AppHost;
import com.dravizo.StandInCalendarProvider;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.ScheduleScreen;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * School calendars (browse, subscribe, details, events), the device calendars linked to the schedule, and the schedule
 * that the web service gives back at the next start
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolCalendarJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		ScheduleScreen.openScheduleSignedUp(this.host);
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void schoolCalendarIsSubscribedThenRemoved() {
		// Subscribing hides the subscribe button's container, and the web service then marks
		// calendar 1 as subscribed.
		this.openAcademicCalendar();
		ScheduleScreen.click(this.host, "subpage_school_calendar_details_subscribe_button");
		assertFalse(ScheduleScreen.view(this.host, "subpage_school_calendar_details_subscribe_button_container").isShown());
		assertTrue(this.wsCalendar(1).is_subscribed);
		final List<UserEvent> events = new ArrayList<>();
		// The calendar's events, read from the local schedule through a callback after settle(),
		// must number four.
		this.host.service.getScheduleManager().getAllUserEventsForCalendarId(1, new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull List<UserEvent> item) {
				events.addAll(item);
			}
		});
		this.host.settle();
		assertEquals("its events are in the schedule", 4, events.size());

		// Two backs leave the details and list pages for the schedule page, where the subscribed
		// calendar is now listed.
		this.host.back();
		this.host.back();
		assertTrue(this.host.topPage() instanceof SchedulePage);
		assertTrue(this.host.tap("Academic calendar Fall 2025"));
		ScheduleScreen.click(this.host, "header_settings_button");
		assertTrue(this.host.topPage() instanceof CalendarSettingsSubPage);
		// Removing the calendar from its settings page returns to a page that offers the
		// subscription again, and the web service flag goes back to false.
		assertTrue(this.host.tap("Remove"));
		assertTrue(ScheduleScreen.view(this.host, "subpage_school_calendar_details_subscribe_button_container").isShown());
		assertFalse(this.wsCalendar(1).is_subscribed);
	}

	@Test
	public void allEventsOfASchoolCalendarAreListed() {
		this.openAcademicCalendar();
		// The details page lists only some of the calendar's events, and this one is not among
		// them.
		assertFalse("three shown", this.host.screenTexts().contains("Classes begin"));
		assertTrue(this.host.tap("See all"));
		assertTrue(this.host.topPage() instanceof SchoolCalendarEventsListSubPage);
		// the list is scrolled to the next event (to its end once the term is over): read all its rows
		ListView list = (ListView) ScheduleScreen.view(this.host, "subpage_school_calendar_events_list_mainlistview");
		List<String> titles = new ArrayList<>();
		// Items are read through the adapter up to getCount, which covers rows not laid out on
		// screen; items that are not UserEvent are skipped.
		for (int i = 0; i < list.getCount(); i++) {
			if (list.getItemAtPosition(i) instanceof UserEvent) {
				titles.add(((UserEvent) list.getItemAtPosition(i)).title);
			}
		}
		// Each title only has to be present; the order is not checked.
		for (String title : new String[] {"Classes begin", "Thanksgiving break", "Final exams begin", "Last day of exams"}) {
			assertTrue(title, titles.contains(title));
		}
		assertTrue(this.host.tap("Thanksgiving break"));
		assertTrue(this.host.topPage() instanceof UserEventDisplaySubPage);
	}

	@Test
	public void deviceCalendarIsLinkedToTheScheduleThenUnlinked() {
		// the device has a calendar with an event tomorrow, and the user allowed the app to read it
		Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY);
		// Both calendar permissions are granted to the application, so the app's permission checks
		// for them succeed.
		shadowOf(this.host.activity.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
		ContentValues calendar = new ContentValues();
		calendar.put(CalendarContract.Calendars.ACCOUNT_NAME, "ann@mail.example");
		calendar.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.google");
		calendar.put(CalendarContract.Calendars.NAME, "Personal");
		calendar.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "Personal");
		Uri calendarUri = this.host.activity.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, calendar);
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		tomorrow.set(GregorianCalendar.HOUR_OF_DAY, 14);
		ContentValues event = new ContentValues();
		// The event belongs to the calendar just inserted: its id is parsed from the Uri that
		// insert returned.
		event.put(CalendarContract.Events.CALENDAR_ID, ContentUris.parseId(calendarUri));
		event.put(CalendarContract.Events.TITLE, "Dentist");
		event.put(CalendarContract.Events.DTSTART, tomorrow.getTimeInMillis());
		// The event starts at 14:00 tomorrow, keeping the current minutes and seconds, and ends
		// 3600000 ms, one hour, later.
		event.put(CalendarContract.Events.DTEND, tomorrow.getTimeInMillis() + 3600000L);
		event.put(CalendarContract.Events.EVENT_TIMEZONE, "UTC");
		this.host.activity.getContentResolver().insert(CalendarContract.Events.CONTENT_URI, event);

		ScheduleScreen.openDrawer(this.host);
		// The add button of the linked calendars title row shows no text, so it is found through
		// its row.
		this.titleActionButton("Linked calendars").performClick();
		this.host.settle();
		assertTrue(this.host.screenTexts().contains("Select system calendar"));
		// Choosing the device calendar links it: its event appears in the schedule, and the
		// calendar is listed under the device calendar heading.
		assertTrue(this.host.tap("Personal"));
		assertTrue(this.host.screenTexts().contains("Dentist"));
		assertTrue(this.host.screenTexts().contains("Device system calendar"));

		// Tapping the linked calendar and confirming unlinks it, and its event leaves the
		// schedule.
		assertTrue(this.host.tap("Personal"));
		assertTrue(this.host.tap("Yes"));
		assertFalse(this.host.screenTexts().contains("Dentist"));
	}

	@Test
	public void scheduleOfTheWebServiceComesBackAtTheNextStart() throws Exception {
		// a term of the user and an event in it are on the web service (put there by the app's own calls), not on the device
		final UserCalendar[] term = new UserCalendar[1];
		PostRequestCallBack<UserCalendar> termRead = new PostRequestCallBack<UserCalendar>() {
			@Override
			protected void requestResult(@Nullable UserCalendar resource) {
				term[0] = resource;
			}
		};
		// The term is posted only through the service's web service bridge, so the device's
		// schedule does not have it; termRead's result gives its id.
		this.host.service.getWsAPIBridge().postUserCalendar(1, "Spring term", -1L, -1L, "1E5AA8", termRead);
		termRead.waitForRequestCompletion();
		assertNotNull(term[0]);
		GregorianCalendar tomorrow = new GregorianCalendar();
		tomorrow.add(GregorianCalendar.DAY_OF_MONTH, 1);
		tomorrow.set(GregorianCalendar.HOUR_OF_DAY, 10);
		// The callback is empty: it is only waited on, and the created event is not read.
		PostRequestCallBack<UserEvent> eventCreated = new PostRequestCallBack<UserEvent>() {
		};
		// Start and end are in seconds, the end 3600 seconds after the start, tomorrow at 10 with
		// the current minutes and seconds.
		this.host.service.getWsAPIBridge().postUserEvent(term[0].id, 0, "Lab orientation", "", "", false, tomorrow.getTimeInMillis() / 1000, tomorrow.getTimeInMillis() / 1000 + 3600, -1, null, "", 0d, 0d, 0, 0, 0, eventCreated);
		eventCreated.waitForRequestCompletion();
		// The event is not on screen yet, since only the web service has it.
		assertFalse(this.host.screenTexts().contains("Lab orientation"));

		// the app starts again: the schedule syncs with the web service. The start renews the saved session (the app's
		// version was not saved with it) while the web service answers nothing for two seconds: the sync waits for it
		this.host.stop();
		final CountDownLatch webServiceHeld = new CountDownLatch(1);
		new Thread(() -> {
			// The latch is counted down while the thread holds the monitor of webService, so
			// await() returning means the thread owns it, and it keeps it for 2000 ms. An
			// interrupt ends the wait early and restores the flag.
			synchronized (this.webService) {
				webServiceHeld.countDown();
				try {
					Thread.sleep(2000);
				}
				catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			}
		}).start();
		webServiceHeld.await();
		// The new host replaces the field, so stop() in @After ends this one.
		this.host = AppHost.start();
		ScheduleScreen.click(this.host, "main_view_bottom_tab_schedule");
		// the start's sync runs in the background (its waits on the web service look idle to the host): ask until it is done
		final List<String> tomorrowsEvents = new ArrayList<>();
		// For up to 15 seconds of real time, each round clears the list, asks the schedule for
		// tomorrow's entries and settles, and the loop stops once the event is found.
		for (long end = System.currentTimeMillis() + 15000; !tomorrowsEvents.contains("Lab orientation") && System.currentTimeMillis() < end; ) {
			tomorrowsEvents.clear();
			this.host.service.getScheduleManager().getUserEvents(new Day(tomorrow), null, new CallbackNN<List<ScheduledEventInfo>>() {
				@Override
				public void result(@NonNull List<ScheduledEventInfo> item) {
					for (ScheduledEventInfo event : item) {
						tomorrowsEvents.add(event.eventName);
					}
				}
			});
			this.host.settle();
		}
		assertTrue(tomorrowsEvents.contains("Lab orientation"));
		// the day list opened on today, and stays there when the sync brings the schedule
		assertTrue(this.host.screenTexts().contains(Day.getDayTitle(this.host.activity, new Day(new GregorianCalendar()))));
		ScheduleScreen.openDrawer(this.host);
		// The term posted before the restart is listed in the drawer.
		assertTrue(this.host.screenTexts().contains("Spring term"));
	}

	// ===
	// helpers
	// ===

	/**
	 * Opens the details of the seeded academic calendar from the drawer's add button
	 */
	private void openAcademicCalendar() {
		// Goes from the drawer through the School calendars action button, the academic category
		// and the list page to the calendar's details, asserting each page type on the way.
		ScheduleScreen.openDrawer(this.host);
		this.titleActionButton("School calendars").performClick();
		this.host.settle();
		assertTrue(this.host.tap("Academic calendar"));
		assertTrue(this.host.topPage() instanceof SchoolCalendarsListSubPage);
		assertTrue(this.host.tap("Academic calendar Fall 2025"));
		assertTrue(this.host.topPage() instanceof SchoolCalendarDetailsSubPage);
	}

	/**
	 * @return the add button of a title row of the drawer
	 */
	private View titleActionButton(String title) {
		// Scans the drawer's laid-out rows for one whose title view, found by resource name, has
		// exactly this text, and returns that row's action button; it throws when no row matches.
		ViewGroup drawerList = (ViewGroup) ScheduleScreen.view(this.host, "page_schedule_drawer_listview");
		for (int i = 0; i < drawerList.getChildCount(); i++) {
			View row = drawerList.getChildAt(i);
			TextView titleView = row.findViewById(this.host.activity.getResources().getIdentifier("component_simple_list_element_title_textview", "id", "com.dravizo"));
			if (titleView != null && title.equals(titleView.getText().toString())) {
				return row.findViewById(this.host.activity.getResources().getIdentifier("component_simple_list_element_title_action_button", "id", "com.dravizo"));
			}
		}
		throw new AssertionError("no drawer row " + title);
	}

	private UserCalendar wsCalendar(int id) {
		// Reads a calendar from the web service and blocks until it arrives: the callback fills
		// found, which is read after waitForRequestCompletion returns.
		final UserCalendar[] found = new UserCalendar[1];
		GetRequestCallBack<UserCalendar> callBack = new GetRequestCallBack<UserCalendar>() {
			@Override
			protected void requestResult(@Nullable UserCalendar resource) {
				found[0] = resource;
			}
		};
		this.host.activity.getController().getWebserviceAPISubController().getUserCalendarFromId(id, callBack);
		callBack.waitForRequestCompletion();
		return found[0];
	}
}
