/*
 * Robolectric tests that drive the schedule screens through AppHost taps, typing and back presses
 * against a StandInWebService, then check the screen texts and also what the app's schedule
 * manager or the web service holds. Each test gets a fresh web service and host, started in that
 * order, and begins on the schedule of a signed-up user; both are stopped in reverse order
 * afterwards. Most tests first call addBiologySection, and their later steps rely on where it
 * leaves them: the BIO 101 course page, with section A of Fall 2025 added. The helpers wsCourse
 * and wsCalendar read the web service synchronously by blocking on the request callback.
 */
package com.dravizo.view.page.schedule.subpage.schoolcourse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.widget.AbsListView;

import com.dravizo.AppHost;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.view.page.schedule.SchedulePage;
import com.dravizo.view.page.schedule.ScheduleScreen;
import com.dravizo.view.page.schedule.subpage.studytimer.StudyTimerSubPage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

/**
 * School courses in the schedule: their sections and class times, the user's own courses and terms, exams and materials
 */
@RunWith(RobolectricTestRunner.class)
public class SchoolCourseJobsTest {

	/**
	 * Started before the host and stopped after it, so the host runs against it for the whole
	 * test.
	 */
	private StandInWebService webService;
	private AppHost host;

	@Before
	public void start() throws Exception {
		// Order matters: the web service first, then the host, then the signed-up schedule screen
		// every test starts from.
		this.webService = StandInWebService.start();
		this.host = AppHost.start();
		ScheduleScreen.openScheduleSignedUp(this.host);
	}

	@After
	public void stop() {
		// Teardown reverses the start order, so the host is stopped while the web service is still
		// up.
		this.host.stop();
		this.webService.stop();
	}

	@Test
	public void sectionOfASchoolCourseGoesInTheTimetableOnce() {
		this.addBiologySection();
		List<String> texts = this.host.screenTexts();
		assertTrue(texts.contains("LEC - Section A"));
		assertTrue(texts.contains("Remove"));

		// a section already in the timetable is not offered again (the add button is now the courses tab's one)
		ScheduleScreen.view(this.host, "subpage_school_course_courses_fab_overlay").findViewById(this.host.activity.getResources().getIdentifier("component_fab_menu_overlay_add_button", "id", "com.dravizo")).performClick();
		this.host.settle();
		assertTrue(this.host.tap("Fall 2025"));
		assertTrue(this.host.topPage() instanceof SelectCourseSectionTimeSubPage);
		// The picker opens for Fall 2025 again, but section A is no longer listed because it is
		// already in the timetable.
		assertFalse(this.host.screenTexts().contains("LEC - Section A"));
		this.host.back();

		// Back on the schedule, the class shows its location, and the web service course is
		// checked next.
		this.backToSchedule();
		assertTrue(this.host.screenTexts().contains("Science Hall"));
		SchoolCourse course = this.wsCourse("BIO 101");
		assertNotNull(course);
		// Adding the single section A is expected to give two time_info entries, each tied to a
		// calendar; the first one must be the Fall 2025 one.
		assertEquals(2, course.time_info.size());
		assertEquals("Fall 2025", this.wsCalendar(course.time_info.get(0).calendar_id.intValue()).name);
	}

	@Test
	public void ownCourseGetsItsClassTimesInANewTerm() {
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		// The first "New class" starts course creation; after searching CHEM 150 the second tap
		// creates a course under that code, which is then named.
		assertTrue(this.host.tap("New class"));
		ScheduleScreen.click(this.host, "header_search_button");
		assertTrue(this.host.type("component_search_bar_search_edittext", "CHEM 150"));
		assertTrue(this.host.tap("New class"));
		assertTrue(this.host.type("subpage_new_course_name_edittext", "General Chemistry"));
		ScheduleScreen.click(this.host, "header_validate_button");
		assertTrue(this.host.topPage() instanceof SchoolCourseSubPage);

		// Validation runs in a fixed order: an empty term name is refused first, then a named term
		// with no day selected; back dismisses each error before the next fix.
		assertTrue(this.host.tap("Add class time"));
		ScheduleScreen.click(this.host, "header_validate_button");
		assertTrue(this.host.screenTexts().contains("Term name cannot be empty"));
		this.host.back();
		assertTrue(this.host.type("component_semester_info_edition_name_edittext", "Summer session"));
		ScheduleScreen.click(this.host, "header_validate_button");
		assertTrue(this.host.screenTexts().contains("You must select at least one day"));
		this.host.back();
		assertTrue(this.host.screenTexts().contains("Tue"));
		// Only Tuesday is picked, so the stored course must have exactly one time_info entry.
		ScheduleScreen.click(this.host, "subpage_select_class_time_tuesday_button");
		ScheduleScreen.click(this.host, "header_validate_button");
		assertTrue(this.host.topPage() instanceof SchoolCourseSubPage);
		assertTrue(this.host.screenTexts().contains("Summer session"));

		SchoolCourse course = this.wsCourse("CHEM 150");
		assertNotNull(course);
		assertEquals(1, course.time_info.size());
		// Tuesday, picked above, is expected to be stored as day_of_week 2.
		assertEquals(2, course.time_info.get(0).day_of_week);
		assertEquals("Summer session", this.wsCalendar(course.time_info.get(0).calendar_id.intValue()).name);
	}

	@Test
	public void examOfACourseIsAddedToTheSchedule() {
		this.addBiologySection();
		this.openGuideTile("Exams");
		assertTrue(this.host.tap("BIO 101"));
		assertTrue(this.host.screenTexts().contains("Section A exam"));
		assertTrue(this.host.tap("Add"));
		assertTrue(this.host.screenTexts().contains("Remove"));

		// Filled by the callback; settle runs before the size is read, so the list is complete by
		// then.
		final List<UserEvent> exams = new ArrayList<>();
		this.host.service.getScheduleManager().getAllExamTimes(new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull List<UserEvent> item) {
				exams.addAll(item);
			}
		});
		this.host.settle();
		assertEquals(1, exams.size());
		assertEquals("Science Hall", exams.get(0).location);
		// A positive id means the exam got an id from the web service; "synced" is only the
		// failure message.
		assertTrue("synced", exams.get(0).id > 0);
	}

	@Test
	public void materialsOfTheCoursesAreListed() {
		this.addBiologySection();
		// The course materials tile lists courses; tapping BIO 101 and then its materials row
		// opens the list of that course's books.
		this.openGuideTile("Course materials");
		assertTrue(this.host.tap("BIO 101"));
		assertTrue(this.host.tap("Course materials"));
		assertTrue(this.host.topPage() instanceof SchoolCourseMaterialListSubPage);
		assertTrue(this.host.screenTexts().contains("Campbell Biology"));
	}

	@Test
	public void ongoingTermKeepsItsNameThenIsRemovedWithItsClasses() {
		this.addBiologySection();
		this.backToSchedule();
		ScheduleScreen.openDrawer(this.host);
		ScheduleScreen.click(this.host, "component_schedule_drawer_list_element_settings_button");
		// the class's term has no end, so the app disables its name: the field takes no typing
		assertFalse(this.host.type("component_semester_info_edition_name_edittext", "Fall term"));
		// refused confirms that the disabled field rejected the typing attempt above.
		assertTrue(this.host.refused());

		// Deleting the term removes its name, the class from the schedule, and the course from the
		// web service; wsCourse must return null.
		assertTrue(this.host.tap("Delete"));
		assertTrue(this.host.tap("Yes"));
		assertTrue(this.host.topPage() instanceof SchedulePage);
		assertFalse(this.host.screenTexts().contains("Fall term"));
		assertFalse(this.host.screenTexts().contains("Science Hall"));
		assertEquals(null, this.wsCourse("BIO 101"));
	}

	@Test
	public void uncheckedTermHidesItsClasses() {
		this.addBiologySection();
		this.backToSchedule();
		ScheduleScreen.openDrawer(this.host);
		// The checkbox is toggled twice: the first click hides the term's classes, the second
		// shows them again.
		ScheduleScreen.click(this.host, "component_schedule_drawer_list_element_checkbox");
		assertFalse(this.host.screenTexts().contains("Science Hall"));
		ScheduleScreen.click(this.host, "component_schedule_drawer_list_element_checkbox");
		assertTrue(this.host.screenTexts().contains("Science Hall"));
	}

	@Test
	public void studySessionOfACourseIsTimedThenSaved() throws Exception {
		this.addBiologySection();
		final List<SchoolCourseInfo> courses = new ArrayList<>();
		this.host.service.getScheduleManager().getSchoolCoursesList(new Callback<List<SchoolCourseInfo>>() {
			@Override
			public void result(@Nullable List<SchoolCourseInfo> item) {
				courses.addAll(item);
			}
		});
		this.host.settle();
		// The single course's local_id, kept to query its study history once the session is saved.
		final int courseId = courses.get(0).course.local_id;
		// the course page's study button opens the timer of that course
		ScheduleScreen.click(this.host, "header_study_button");
		assertTrue(this.host.topPage() instanceof StudyTimerSubPage);
		// The timer starts at 25:00, which matches the 25-minute alarm checked below.
		assertTrue(this.host.screenTexts().contains("25:00"));

		ScheduleScreen.click(this.host, "subpage_study_timer_start_button");
		assertTrue(this.host.screenTexts().contains("Pause"));
		// Keeps the study timer alarm, found by its intent action; if several alarms match, the
		// last one found is used.
		ShadowAlarmManager.ScheduledAlarm breakAlarm = null;
		for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf((AlarmManager) this.host.activity.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms()) {
			if ("com.dravizo.studytimer".equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
				breakAlarm = alarm;
			}
		}
		assertNotNull(breakAlarm);
		// Expected trigger is now plus 25 * 60 * 1000 = 1,500,000 ms, with a 60,000 ms tolerance
		// for time spent in the test.
		assertEquals(System.currentTimeMillis() + 25 * 60 * 1000, breakAlarm.getTriggerAtMs(), 60000);
		// Sending the PendingIntent by hand makes the alarm go off; the first posted notification
		// must carry the break text.
		breakAlarm.operation.send();
		this.host.settle();
		List<Notification> notifications = shadowOf((NotificationManager) this.host.activity.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
		assertEquals("Take a break", String.valueOf(notifications.get(0).extras.get(Notification.EXTRA_TEXT)));

		// Pausing and then stopping ends the session, which is saved as the one study history
		// entry for the course.
		assertTrue(this.host.tap("Pause"));
		assertTrue(this.host.tap("Stop"));
		assertTrue(this.host.screenTexts().contains("Studied BIO 101"));
		final List<UserEvent> sessions = new ArrayList<>();
		this.host.service.getScheduleManager().getStudyHistory(courseId, new Callback<List<UserEvent>>() {
			@Override
			public void result(@Nullable List<UserEvent> item) {
				sessions.addAll(item);
			}
		});
		this.host.settle();
		assertEquals(1, sessions.size());
		// A positive id shows the saved session got an id from the web service.
		assertTrue("synced", sessions.get(0).id > 0);
	}

	// ===
	// helpers
	// ===

	/**
	 * Finds BIO 101 from the schedule's add button and adds its section A of the term Fall 2025
	 */
	private void addBiologySection() {
		ScheduleScreen.click(this.host, "component_fab_menu_overlay_add_button");
		assertTrue(this.host.tap("New class"));
		ScheduleScreen.click(this.host, "header_search_button");
		assertTrue(this.host.type("component_search_bar_search_edittext", "BIO"));
		assertTrue(this.host.tap("BIO 101"));
		assertTrue(this.host.topPage() instanceof SchoolCourseSubPage);
		assertTrue(this.host.tap("Add class time"));
		assertTrue(this.host.tap("Fall 2025"));
		assertTrue(this.host.topPage() instanceof SelectCourseSectionTimeSubPage);
		assertTrue(this.host.tap("LEC - Section A"));
		// "Yes" confirms the section; the course page returns to the top, and callers continue
		// from there.
		assertTrue(this.host.tap("Yes"));
		assertTrue(this.host.topPage() instanceof SchoolCourseSubPage);
	}

	private void backToSchedule() {
		// Presses back one page at a time until the schedule page is on top.
		while (!(this.host.topPage() instanceof SchedulePage)) {
			this.host.back();
		}
	}

	/**
	 * Opens a tile of the campus guide, scrolled to the end
	 */
	private void openGuideTile(String name) {
		ScheduleScreen.click(this.host, "main_view_bottom_tab_campus_guide");
		AbsListView guide = (AbsListView) ScheduleScreen.view(this.host, "page_campus_guide_listview");
		// Selecting the last adapter position scrolls the guide to its end, so the tiles there are
		// laid out before tap looks for them.
		guide.setSelection(guide.getAdapter().getCount() - 1);
		this.host.settle();
		assertTrue(this.host.tap(name));
	}

	/**
	 * @return the course of the user's timetable on the web service, null if it has none
	 */
	private SchoolCourse wsCourse(String code) {
		// The callback fills this list; waitForRequestCompletion blocks until the request ends, so
		// it is complete before the search. A null resource leaves it empty, and the method
		// returns null.
		final List<SchoolCourse> courses = new ArrayList<>();
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> callBack = new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> resource) {
				if (resource != null) {
					courses.addAll(resource.resourcesList);
				}
			}
		};
		this.host.activity.getController().getWebserviceAPISubController().getCurrentUserSchoolCourses(callBack);
		callBack.waitForRequestCompletion();
		for (SchoolCourse course : courses) {
			// The first course whose course_code equals the code wins.
			if (code.equals(course.course_code)) {
				return course;
			}
		}
		return null;
	}

	private UserCalendar wsCalendar(int id) {
		// A one-element array lets the anonymous callback store the result; it stays null if the
		// resource is null.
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
