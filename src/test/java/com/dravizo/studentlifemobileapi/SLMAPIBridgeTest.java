package com.dravizo.studentlifemobileapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dravizo.R;
import com.dravizo.stubs.webservice.StandInWebService;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusWallComment;
import com.dravizo.studentlifemobileapi.resource.CampusWallThread;
import com.dravizo.studentlifemobileapi.resource.PaginatedResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.User;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.UserNotification;
import com.dravizo.studentlifemobileapi.resource.request.edit.delete.callback.DeleteRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.Scanner;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The app's web service client (SLMAPIBridge, called as OLLService builds it) against the stand-in web service
 */
@RunWith(RobolectricTestRunner.class)
public class SLMAPIBridgeTest {

	/**
	 * School id used for every registration and sign in.
	 */
	private static final int SCHOOL_ID = 1;

	/**
	 * Bounds each test at 60 seconds, so a request whose completion never comes fails the test
	 * instead of hanging it.
	 */
	@Rule
	public final Timeout timeout = new Timeout(60, TimeUnit.SECONDS);

	private StandInWebService service;
	private JSONObject config;

	@Before
	public void startService() throws Exception {
		this.service = StandInWebService.start();
		try (InputStream in = RuntimeEnvironment.getApplication().getResources().openRawResource(R.raw.wl_config)) {
			// The "\\A" delimiter makes the Scanner return the whole resource as one token, which
			// is then parsed as the config JSON.
			this.config = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	@After
	public void stopService() {
		this.service.stop();
	}

	@Test
	public void signsInARegisteredUserAndRefusesAWrongPassword() throws Exception {
		Client ann = this.register("ann@salem.example", "secret1");

		assertEquals("ann@salem.example", ann.connect("secret1").email);
		assertEquals(SLMAPICallBack.ConnectionState.CONNECTED, ann.state);
		assertNotNull(ann.bridge.getCurrentSession());

		// A fresh Client with no email passes the email explicitly. The wrong password leaves the
		// user null, records BAD_CREDENTIALS, keeps the state NOT_CONNECTED and opens no session.
		Client intruder = new Client();
		assertNull(intruder.connect("not-her-password", "ann@salem.example"));
		assertEquals(Integer.valueOf(SLMAPICallBack.SessionErrorCodes.BAD_CREDENTIALS), intruder.errorCode);
		assertEquals(SLMAPICallBack.ConnectionState.NOT_CONNECTED, intruder.state);
		assertNull(intruder.bridge.getCurrentSession());
	}

	@Test
	public void pagesTheNotificationsWithTheLinkHeader() throws Exception {
		Client ann = this.register("ann@salem.example", "secret1");
		ann.connect("secret1");
		Posted<CampusWallThread> thread = new Posted<>();
		ann.bridge.postCampusWallThread(1, "Lost my keys near the library", Collections.<String>emptyList(), thread);
		int threadId = thread.await().resource.id;

		Client bob = this.register("bob@salem.example", "secret2");
		bob.connect("secret2");
		// Each of Bob's three comments on Ann's thread is answered 201, and together they give Ann
		// three notifications.
		for (String comment : Arrays.asList("Which color?", "Found some at the desk", "Ask the security office")) {
			Posted<CampusWallComment> posted = new Posted<>();
			bob.bridge.postCampusWallComment(threadId, comment, Collections.<String>emptyList(), posted);
			assertEquals(201, posted.await().code);
		}

		Got<PaginatedResourcesListResource<UserNotification>> firstPage = new Got<>();
		// With a page size of 2, the first page holds the two newest notifications, ids
		// descending, with the thread as extra_obj_id. Its nextLink leads to the single remaining
		// one, whose page has an empty nextLink. Its prevLink finds nothing newer.
		ann.bridge.getUserNotifications(2, firstPage);
		PaginatedResourcesListResource<UserNotification> page = firstPage.await().resource;
		assertEquals(2, page.resourcesList.size());
		assertTrue(page.resourcesList.get(0).id > page.resourcesList.get(1).id);
		assertEquals(threadId, page.resourcesList.get(0).extra_obj_id);
		assertFalse(page.nextLink.isEmpty());

		Got<PaginatedResourcesListResource<UserNotification>> olderPage = new Got<>();
		ann.bridge.getUserNotifications(page.nextLink, olderPage);
		assertEquals(1, olderPage.await().resource.resourcesList.size());
		assertTrue(olderPage.resource.nextLink.isEmpty());

		Got<PaginatedResourcesListResource<UserNotification>> newerPage = new Got<>();
		ann.bridge.getUserNotifications(page.prevLink, newerPage);
		assertEquals(0, newerPage.await().resource.resourcesList.size());
	}

	@Test
	public void createsReadsChangesAndDeletesACalendarAndItsEvents() throws Exception {
		Client ann = this.register("ann@salem.example", "secret1");
		ann.connect("secret1");

		Posted<UserCalendar> created = new Posted<>();
		// A normal calendar with no start or end; creation answers 201.
		ann.bridge.postUserCalendar(UserCalendar.CALENDAR_TYPE_NORMAL, "Study", null, null, "#FF0000", created);
		int calendarId = created.await().resource.id;
		assertEquals(201, created.code);

		Posted<UserEvent> event = new Posted<>();
		// The event has one recurring slot (day 2, from 36000 to 39600), and reading it back shows
		// it as recurring with that start time.
		ann.bridge.postUserEvent(calendarId, 0, "Lab review", "", "", false, 1000L, 90000L, -1, Arrays.asList(new RecurringTimeInformation(2, 36000, 39600)),
				"Science Hall", null, null, 0, 0, 0, event);
		Got<UserEvent> readEvent = new Got<>();
		ann.bridge.getUserEvent(false, event.await().resource.id, readEvent);
		assertTrue(readEvent.await().resource.is_recurring);
		assertEquals(36000, readEvent.resource.recurring_time_info.get(0).recurring_start_time);

		Put<UserCalendar> changed = new Put<>();
		// The put returns the renamed calendar, and a fresh get confirms both the name and the
		// color.
		ann.bridge.putUserCalendar(calendarId, "Study group", null, null, "#00FF00", changed);
		assertEquals("Study group", changed.await().resource.name);
		Got<UserCalendar> read = new Got<>();
		ann.bridge.getUserCalendar(null, calendarId, read);
		assertEquals("Study group", read.await().resource.name);
		assertEquals("#00FF00", read.resource.color);

		Deleted<UserCalendar> deleted = new Deleted<>();
		// Deleting answers 204, and a later get of the same id gives 404 with no resource.
		ann.bridge.deleteUserCalendar(calendarId, deleted);
		assertEquals(204, deleted.await().code);
		Got<UserCalendar> gone = new Got<>();
		ann.bridge.getUserCalendar(null, calendarId, gone);
		assertNull(gone.await().resource);
		assertEquals(404, gone.code);
	}

	@Test
	public void handsTheRefusalOfAnotherUsersPostToTheCallback() throws Exception {
		Client ann = this.register("ann@salem.example", "secret1");
		ann.connect("secret1");
		Posted<CampusWallThread> thread = new Posted<>();
		ann.bridge.postCampusWallThread(1, "Book swap on Friday", Collections.<String>emptyList(), thread);
		int threadId = thread.await().resource.id;

		Client bob = this.register("bob@salem.example", "secret2");
		bob.connect("secret2");
		Deleted<CampusWallThread> refused = new Deleted<>();
		// Bob's delete of Ann's thread reaches his callback with code 403, and the thread is still
		// readable afterwards.
		bob.bridge.deleteCampusWallThread(threadId, refused);
		assertEquals(403, refused.await().code);

		Got<CampusWallThread> stillThere = new Got<>();
		bob.bridge.getCampusWallThread(threadId, stillThere);
		assertEquals("Book swap on Friday", stillThere.await().resource.message);
	}

	@Test
	public void putsSchoolCourseTimesInTheUsersTimetable() throws Exception {
		Client ann = this.register("ann@salem.example", "secret1");
		ann.connect("secret1");
		Posted<UserCalendar> semester = new Posted<>();
		// A school courses calendar with start and end timestamps, used as the semester that
		// course times attach to.
		ann.bridge.postUserCalendar(UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES, "Fall", 1756699200L, 1766188800L, "#0000FF", semester);
		int semesterId = semester.await().resource.id;

		Got<ResourcesListResource<SchoolCourse>> found = new Got<>();
		ann.bridge.getSchoolCoursesByName("BIO", found);
		SchoolCourse biology = found.await().resource.resourcesList.get(0);
		SchoolCourseTime lecture = biology.time_info.get(0);

		Put<SchoolCourse> added = new Put<>();
		// Adds the found lecture plus a new time (day 5, 50400 to 54000, in the Library), so the
		// response lists two times.
		ann.bridge.putSchoolCourseAddTimes(semesterId, biology.id, Arrays.asList(lecture,
				new SchoolCourseTime(0, semesterId, biology.id, 1, -1L, -1L, 50400L, 54000L, 5, "Library", 0D, 0D)), added);
		assertEquals(2, added.await().resource.time_info.size());

		Got<ResourcesListResource<SchoolCourse>> timetable = new Got<>();
		ann.bridge.getCurrentUserSchoolCourses(timetable);
		SchoolCourse course = timetable.await().resource.resourcesList.get(0);
		// The timetable ties the course's times to the semester calendar: the first equals the
		// lecture except for its ids, and the added one records the user who added it.
		assertEquals("BIO 101", course.course_code);
		assertEquals(Integer.valueOf(semesterId), course.time_info.get(0).calendar_id);
		assertEquals("Fall", course.time_info.get(0).calendar_name);
		assertTrue(SchoolCourseTime.sctEqualsExceptIds(lecture, course.time_info.get(0)));
		assertEquals(5, course.time_info.get(1).day_of_week);
		assertFalse(course.time_info.get(1).added_user_id == 0);
	}

	// ===
	// the app's side: a bridge built as OLLService builds it
	// ===

	private Client register(String email, String password) throws Exception {
		// register does not connect; the stored email lets connect(password) sign in later.
		Client client = new Client();
		client.email = email;
		Posted<User> registered = new Posted<>();
		client.bridge.postUser(null, SCHOOL_ID, 1, email, password, "First", "Last", registered);
		assertEquals(201, registered.await().code);
		return client;
	}

	/**
	 * The bridge reports connection changes to this callback. The done latch is released on
	 * CONNECTED, on a network error, or on NOT_CONNECTED once an error code has been recorded. It
	 * counts only once, so each Client can wait for just one connect.
	 */
	private final class Client extends SLMAPICallBack {
		final SLMAPIBridge bridge;
		final CountDownLatch done = new CountDownLatch(1);
		String email;
		volatile byte state;
		volatile User user;
		volatile Integer errorCode;

		Client() throws Exception {
			// Built from the config's API key and URL, with isIntegrationDevEnv fixed to false.
			this.bridge = new SLMAPIBridge(new SLMAPIBridgeProperties(SLMAPIBridgeTest.this.config.getString("com.dravizo.ws.apikey"), 722,
					SLMAPIBridgeTest.this.config.getString("com.dravizo.ws.url")) {
				@Override
				public boolean isIntegrationDevEnv() {
					return false;
				}
			}, this);
		}

		User connect(String password) throws InterruptedException {
			return this.connect(password, this.email);
		}

		User connect(String password, String email) throws InterruptedException {
			this.bridge.connect(SCHOOL_ID, email, password);
			// Fails the test if no outcome arrives within 30 seconds; otherwise returns the
			// connected user, or null when the connection failed.
			assertTrue(this.done.await(30, TimeUnit.SECONDS));
			return this.user;
		}

		@Override
		public void connectionStateChanged(byte newState, User connectedUser, boolean wasFirstInitialConnectCall) {
			this.state = newState;
			if (newState == ConnectionState.CONNECTED) {
				this.user = connectedUser;
				this.done.countDown();
			}
		}

		@Override
		public void connectionErrorOccurred(int errorCode, Object object) {
			// The NOT_CONNECTED release in setConnectionState depends on this code being set
			// first; if the state change came before it, the latch would stay closed until the 30
			// second wait failed.
			this.errorCode = errorCode;
		}

		@Override
		public void networkErrorOccurred() {
			this.done.countDown();
		}

		@Override
		public void userVerifyErrorOccurred() {
		}

		@Override
		void setConnectionState(byte newState, User connectedUser, boolean wasFirstInitialConnectCall) {
			super.setConnectionState(newState, connectedUser, wasFirstInitialConnectCall);
			if (newState == ConnectionState.NOT_CONNECTED && this.errorCode != null) {
				this.done.countDown();
			}
		}
	}

	/**
	 * The fields are volatile so the test thread sees the values the callback wrote.
	 */
	private static final class Got<R extends AbstractResource> extends GetRequestCallBack<R> {
		volatile R resource;
		volatile int code;

		@Override
		protected void requestResult(R resource, int code, String message) {
			this.resource = resource;
			this.code = code;
		}

		/**
		 * Returns itself so a test can wait and read the result in one expression, as in
		 * got.await().resource.
		 */
		Got<R> await() {
			this.waitForRequestCompletion();
			return this;
		}
	}

	private static final class Posted<R extends AbstractResource> extends PostRequestCallBack<R> {
		volatile R resource;
		volatile int code;

		@Override
		protected void requestResult(R resource, int code, String message) {
			this.resource = resource;
			this.code = code;
		}

		Posted<R> await() {
			this.waitForRequestCompletion();
			return this;
		}
	}

	/**
	 * Put keeps only the resource and Deleted only the code, which is all the tests read from
	 * them.
	 */
	private static final class Put<R extends AbstractResource> extends PutRequestCallBack<R> {
		volatile R resource;

		@Override
		protected void requestResult(R resource, int code, String message) {
			this.resource = resource;
		}

		Put<R> await() {
			this.waitForRequestCompletion();
			return this;
		}
	}

	private static final class Deleted<R extends AbstractResource> extends DeleteRequestCallBack<R> {
		volatile int code;

		@Override
		public void requestResult(R resource, int code, String message) {
			this.code = code;
		}

		Deleted<R> await() {
			this.waitForRequestCompletion();
			return this;
		}
	}
}
