/*
 * Checks the schedule page of a user signed up against StandInWebService. Each test starts the web
 * service, then a fresh AppHost, and goes through onboarding and sign up to the schedule tab.
 * Events are made through the floating add menu and the edit page, then checked three ways: on
 * screen, in the local schedule read through ScheduleManager callbacks, and on the web service
 * read with a blocking get request. Reminders are checked as alarms scheduled in Robolectric's
 * AlarmManager shadow, matched by the data of their intent.
 */
package com.dravizo.view.page.schedule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.AppHost;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.page.schedule.subpage.UserEventDisplaySubPage;
import com.dravizo.view.page.schedule.subpage.UserEventEditSubPage;
import com.dravizo.view.page.schedule.subpage.specialevents.CompletedTodosSubPage;

import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

/**
 * The schedule root page: its list and week views, the user's own events, tests and due dates, their reminders
 */
@RunWith(RobolectricTestRunner.class)
public class ScheduleJobsTest {

	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		// The web service is started first and stopped last, so it is up for every call the host
		// makes, including the sign up here.
		ScheduleScreen.openScheduleSignedUp(this.host);
	}

	@After
	public void stop() {
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void theScheduleOpensOnTodayInTheListView() {
		assertTrue(this.host.topPage() instanceof SchedulePage);
		GregorianCalendar today = new GregorianCalendar();
		// The expected title comes from the app's own Day.getDayTitle, so it follows the device's
		// locale and format.
		String todayTitle = com.dravizo.controller.service.schedule.Day.getDayTitle(this.host.activity, new com.dravizo.controller.service.schedule.Day(today));
		List<String> texts = this.host.screenTexts();
		assertTrue(texts.contains(todayTitle));
		assertTrue(texts.contains(Integer.toString(today.get(GregorianCalendar.DAY_OF_MONTH))));
		assertTrue(ScheduleScreen.view(this.host, "schedule_page_days_listview_container").isShown());
		// A fresh user starts in the list view: the day list is shown and the week view hidden.
		assertFalse(ScheduleScreen.view(this.host, "schedule_page_horizontal_weekview").isShown());
	}

	@Test
	public void newEventIsSavedEditedAndDeletedOnTheWebService() {
		this.newUserEvent("New event", "Party");
		assertTrue(this.host.topPage() instanceof SchedulePage);
		assertTrue(this.host.screenTexts().contains("Party"));
		UserEvent local = this.todaysEvent("Party");
		// A positive id is taken as the web service having assigned one, and the same id is read
		// back from it after each change.
		assertTrue("synced", local.id > 0);
		assertEquals("Party", this.wsEvent(local.id).title);

		assertTrue(this.host.tap("Party"));
		assertTrue(this.host.topPage() instanceof UserEventDisplaySubPage);
		ScheduleScreen.click(this.host, "header_edit_button");
		assertTrue(this.host.type("subpage_user_event_title_edittext", "Big party"));
		ScheduleScreen.click(this.host, "header_validate_button");
		assertTrue(this.host.screenTexts().contains("Big party"));
		assertEquals("Big party", this.wsEvent(local.id).title);

		assertTrue(this.host.tap("Delete this event"));
		assertTrue(this.host.tap("Delete"));
		assertTrue(this.host.topPage() instanceof SchedulePage);
		assertFalse(this.host.screenTexts().contains("Big party"));
		// After the delete the web service has no event with that id, so wsEvent gets null.
		assertNull(this.wsEvent(local.id));
	}

	@Test
	public void anEventNeedsATitle() {
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		this.host.tap("New test");
		ScheduleScreen.click(this.host, "header_validate_button");
		// Validating with no title keeps the edit page open and shows the error instead of saving.
		assertTrue(this.host.screenTexts().contains("Title cannot be empty"));
		assertTrue(this.host.topPage() instanceof UserEventEditSubPage);
	}

	@Test
	public void dueDateIsListedThenCompleted() {
		this.newUserEvent("New due date", "Essay");
		assertTrue(this.host.screenTexts().contains("Essay"));
		// With title null the first user event of today is taken, which is the one just made.
		UserEvent local = this.todaysEvent(null);
		assertEquals(13, local.type);

		ScheduleScreen.click(this.host, "schedule_page_todos_button");
		assertTrue(this.host.screenTexts().contains("Essay"));
		// The checkbox shows no text, so it is clicked by id; a completed due date leaves the
		// to-do list, and its extra_status on the web service becomes 1.
		ScheduleScreen.click(this.host, "component_event_row_view_checkbox");
		assertFalse(this.host.screenTexts().contains("Essay"));
		assertEquals(1, this.wsEvent(this.todaysEvent(null).id).extra_status);

		assertTrue(this.host.tap("Completed due dates"));
		assertTrue(this.host.topPage() instanceof CompletedTodosSubPage);
		assertTrue(this.host.screenTexts().contains("Essay"));
	}

	@Test
	public void eventIsPutOnTheDayAndTimeTappedInTheDialogs() {
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		this.host.tap("New event");
		this.host.type("subpage_user_event_title_edittext", "Review");
		// the date dialog's month and the time dialog's clock draw their days and numbers
		ScheduleScreen.click(this.host, "component_date_selector_start_day_button");
		// 15 is a day in the shown month, and 3, 30 and PM are the clock's hour, minute and
		// half-day, giving 15:30 on the 15th of this month.
		assertTrue(this.host.tap("15"));
		assertTrue(this.host.tap("OK"));
		ScheduleScreen.click(this.host, "component_date_selector_start_time_button");
		assertTrue(this.host.tap("3"));
		assertTrue(this.host.tap("30"));
		assertTrue(this.host.tap("PM"));
		assertTrue(this.host.tap("OK"));
		ScheduleScreen.click(this.host, "header_validate_button");

		GregorianCalendar today = new GregorianCalendar();
		GregorianCalendar start = new GregorianCalendar(today.get(GregorianCalendar.YEAR), today.get(GregorianCalendar.MONTH), 15, 15, 30);
		// The start is stored in seconds; the expected time has zero seconds, so its milliseconds
		// divided by 1000 give the exact value, found on that day by title.
		assertEquals(start.getTimeInMillis() / 1000, this.eventOn(start, "Review").start);
	}

	@Test
	public void reminderOfAnEventGoesOffBeforeItAndEndsWithIt() throws Exception {
		// the reminder (1 hour before) must be ahead: the event starts in 61 minutes, so that it falls due within a minute
		GregorianCalendar start = new GregorianCalendar();
		start.add(GregorianCalendar.MINUTE, 61);
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		this.host.tap("New event");
		this.host.type("subpage_user_event_title_edittext", "Party");
		ScheduleScreen.click(this.host, "component_date_selector_start_day_button");
		// The dialogs are set directly rather than by taps, so the start can be any day and
		// minute; the picked time keeps only the hour and minute.
		DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		datePicker.updateDate(start.get(GregorianCalendar.YEAR), start.get(GregorianCalendar.MONTH), start.get(GregorianCalendar.DAY_OF_MONTH));
		datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.host.settle();
		ScheduleScreen.click(this.host, "component_date_selector_start_time_button");
		TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		timePicker.updateTime(start.get(GregorianCalendar.HOUR_OF_DAY), start.get(GregorianCalendar.MINUTE));
		timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		this.host.settle();
		ScheduleScreen.click(this.host, "header_validate_button");

		// The alarm is found by its intent's data string, which ends with the event's local_id.
		String reminderData = "ollreminder://1/" + this.eventOn(start, "Party").local_id;
		ShadowAlarmManager.ScheduledAlarm alarm = this.reminderAlarm(reminderData);
		assertNotNull(alarm);
		GregorianCalendar expected = new GregorianCalendar(start.get(GregorianCalendar.YEAR), start.get(GregorianCalendar.MONTH), start.get(GregorianCalendar.DAY_OF_MONTH), start.get(GregorianCalendar.HOUR_OF_DAY), start.get(GregorianCalendar.MINUTE));
		// Seconds are dropped as the time picker drops them: if now is 10:05:40, start is
		// 11:06:40, the dialogs set 11:06, and the alarm must be due at 10:06:00, 20 seconds
		// ahead.
		expected.add(GregorianCalendar.HOUR_OF_DAY, -1);
		assertEquals(expected.getTimeInMillis(), alarm.getTriggerAtMs());

		// while the user waits, the phone delivers the alarm when it falls due, and the app posts the reminder
		List<String> posted = new ArrayList<>();
		// Polls in real time, sleeping 200 ms and advancing the host 200 ms per round, until a
		// notification is posted or 10 seconds have passed after the trigger time.
		while (posted.isEmpty() && System.currentTimeMillis() < alarm.getTriggerAtMs() + 10000) {
			Thread.sleep(200);
			this.host.idle(200);
			posted.addAll(this.host.notificationsPosted());
		}
		// The notification must not come before the alarm's time, and exactly one must be posted.
		assertTrue(System.currentTimeMillis() >= alarm.getTriggerAtMs());
		assertEquals(1, posted.size());
		assertTrue(posted.get(0).endsWith(": Party"));

		// deleting the event removes its reminder
		assertTrue(this.host.tap("Party"));
		assertTrue(this.host.tap("Delete this event"));
		assertTrue(this.host.tap("Delete"));
		assertNull(this.eventOn(start, "Party"));
		// The event is gone from its day, and no alarm carries its data any more.
		assertNull(this.reminderAlarm(reminderData));
	}

	@Test
	public void weekViewShowsTheDueDatesOfTheDayAndOpensThem() {
		this.newUserEvent("New due date", "Essay");
		ScheduleScreen.openDrawer(this.host);
		assertTrue(this.host.screenTexts().contains("Week view"));
		assertTrue(this.host.tap("Week view"));
		// Picking week view in the drawer is saved as a setting and swaps which of the two views
		// is shown.
		assertTrue(this.host.activity.getController().getSettingsManager().isWeekViewMode());
		assertTrue(ScheduleScreen.view(this.host, "schedule_page_horizontal_weekview").isShown());
		assertFalse(ScheduleScreen.view(this.host, "schedule_page_days_listview_container").isShown());

		assertTrue(this.host.tap("Essay"));
		assertTrue(this.host.topPage() instanceof UserEventDisplaySubPage);
		// A due date tapped in the week view opens the same display page as from the list, with
		// its due date title.
		assertTrue(this.host.screenTexts().contains("Due date details"));
	}

	// ===
	// helpers
	// ===

	private void newUserEvent(String fabOption, String title) {
		// Each step asserts that its tap or typing succeeded, so a missing option or field fails
		// here rather than in a later check.
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		assertTrue(this.host.tap(fabOption));
		assertTrue(this.host.type("subpage_user_event_title_edittext", title));
		ScheduleScreen.click(this.host, "header_validate_button");
	}

	/**
	 * @param title the title, null for the first
	 * @return today's event of the local schedule
	 */
	private UserEvent todaysEvent(@Nullable String title) {
		return this.eventOn(new GregorianCalendar(), title);
	}

	/**
	 * Reads the local schedule for that day and picks the first entry that is a user event and,
	 * when a title is given, has that name. It then loads the full UserEvent by its id, and
	 * returns null when no entry matches.
	 */
	private UserEvent eventOn(GregorianCalendar day, @Nullable String title) {
		final List<ScheduledEventInfo> events = new ArrayList<>();
		this.host.service.getScheduleManager().getUserEvents(new com.dravizo.controller.service.schedule.Day(day), null, new CallbackNN<List<ScheduledEventInfo>>() {
			@Override
			public void result(@NonNull List<ScheduledEventInfo> item) {
				events.addAll(item);
			}
		});
		// The callback's entries are read only after settle() returns.
		this.host.settle();
		for (ScheduledEventInfo event : events) {
			if (event.eventInfoType == ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT && (title == null || title.equals(event.eventName))) {
				final UserEvent[] found = new UserEvent[1];
				// The entry's long eventId is cast to int for the lookup.
				this.host.service.getScheduleManager().getUserEventFromId((int) event.eventId, new Callback<UserEvent>() {
					@Override
					public void result(@Nullable UserEvent item) {
						found[0] = item;
					}
				});
				this.host.settle();
				return found[0];
			}
		}
		return null;
	}

	/**
	 * @return the user event as the web service has it, null if it has none
	 */
	private UserEvent wsEvent(int id) {
		// The get answers through the callback, so found is read after waitForRequestCompletion
		// returns.
		final UserEvent[] found = new UserEvent[1];
		GetRequestCallBack<UserEvent> callBack = new GetRequestCallBack<UserEvent>() {
			@Override
			protected void requestResult(@Nullable UserEvent resource) {
				found[0] = resource;
			}
		};
		this.host.activity.getController().getWebserviceAPISubController().getUserEvent(id, callBack);
		callBack.waitForRequestCompletion();
		return found[0];
	}

	/**
	 * @param data the data of the reminder's alarm intent (the reminders of earlier tests stay in ReminderManager's instance)
	 */
	private ShadowAlarmManager.ScheduledAlarm reminderAlarm(String data) {
		AlarmManager alarmManager = (AlarmManager) this.host.activity.getSystemService(Context.ALARM_SERVICE);
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarmManager).getScheduledAlarms()) {
			// Alarms without a PendingIntent operation are skipped; the first alarm whose saved
			// intent has this data string is returned, and null if none has it.
			if (alarm.operation != null && data.equals(shadowOf(alarm.operation).getSavedIntent().getDataString())) {
				return alarm;
			}
		}
		return null;
	}
}
