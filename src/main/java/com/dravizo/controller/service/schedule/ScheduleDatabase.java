package com.dravizo.controller.service.schedule;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAndroidUtils;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.systemcalendars.SystemCalendarInfo;
import com.dravizo.androidutils.systemcalendars.SystemEventInfo;
import com.dravizo.controller.service.OLLService;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.WeakHashMap;


/**
 * The local schedule of the current user: calendars, user events, school courses and their times, and the sync status
 * of each of them with the web service. Stored in the SQLite tables of {@link ScheduleDBHelper}, one set of rows per user.
 * 
 * The methods ending with "Run" work directly and must be called from the database operation queue
 * (see {@link #runOnDatabaseOperationQueue(Runnable)}); the others post their work on it and call back from it.
 * 
 * The resources keep two ids: the local one (local_id, the _id of the rows) and the web service one (id, the WSID of the rows).
 * A resource is found by either of them. The resources types of the sync status are 0: calendar, 1: user event, 2: school course.
 */
public abstract class ScheduleDatabase {

	/**
	 * What the database needs from the app
	 */
	public abstract static class ScheduleDBContext {

		final Context context;

		public ScheduleDBContext(OLLService service) {
			this.context = service;
		}

		/**
		 * @return the id of the current user: the user whose schedule is read and written
		 */
		protected abstract int getUserId();
	}

	private static final String DB_FILE_NAME = "schedule.db";

	private static final int RESOURCE_TYPE_CALENDAR = 0;
	private static final int RESOURCE_TYPE_USER_EVENT = 1;
	private static final int RESOURCE_TYPE_SCHOOL_COURSE = 2;

	private static final int SYNC_STATUS_DONE = 0;
	private static final int SYNC_STATUS_PENDING = 1;
	/**
	 * Sync status of a resource removed from the local schedule that must be removed from the web service
	 * (the id of its sync status is its web service id)
	 */
	public static final int SYNC_STATUS_PENDING_DELETE = 5;

	private final ScheduleDBContext dbContext;
	private final ScheduleDBHelper dbHelper;
	private final RunnableQueue operationQueue = new RunnableQueue("ScheduleDatabase - operations");

	/**
	 * The events of the days already computed, by day (see {@link #getDayKey(GregorianCalendar)})
	 */
	private final Map<Integer, List<ScheduledEventInfo>> dayEventsCache = new HashMap<Integer, List<ScheduledEventInfo>>();

	/**
	 * The todos of the days already computed, by day (cleared with {@link #dayEventsCache})
	 */
	private final Map<Integer, List<TodoEventInfo>> dayTodosCache = new HashMap<Integer, List<TodoEventInfo>>();

	/**
	 * The last request made for each view: an older request of a view is dropped
	 */
	private final Map<View, Object> lastRequestByView = new WeakHashMap<View, Object>();

	/**
	 * @param dbContext what the database needs from the app
	 * @param dbDirFullPath the directory of the database file
	 */
	public ScheduleDatabase(ScheduleDBContext dbContext, String dbDirFullPath) {
		this.dbContext = dbContext;
		new File(dbDirFullPath).mkdirs();
		this.dbHelper = new ScheduleDBHelper(dbContext.context, dbDirFullPath + File.separator + DB_FILE_NAME);
	}

	/**
	 * Called when the cache was invalidated: what was read from the schedule may have changed
	 */
	protected abstract void cacheInvalidated();

	/**
	 * Called when the times of school courses changed (their own times or the periods of their semesters)
	 * 
	 * @param schoolCourseLocalIds the local ids of the school courses
	 */
	protected abstract void schoolCourseTimesChanged(Set<Integer> schoolCourseLocalIds);

	/* *****************************************
	 * Queue and cache
	 * *****************************************/

	/**
	 * Runs a task on the database operation queue: right away when already on it (the callers chain their steps
	 * this way), otherwise after the tasks already posted
	 * 
	 * @param runnable the task
	 */
	public void runOnDatabaseOperationQueue(Runnable runnable) {
		this.operationQueue.postOrRunNowInQueue(runnable);
	}

	/**
	 * Forgets what was computed from the schedule, and tells it
	 */
	public void invalidateCache() {
		synchronized (this.dayEventsCache) {
			this.dayEventsCache.clear();
			this.dayTodosCache.clear();
		}
		this.cacheInvalidated();
	}

	private void clearDayEventsCache() {
		synchronized (this.dayEventsCache) {
			this.dayEventsCache.clear();
			this.dayTodosCache.clear();
		}
	}

	private SQLiteDatabase getDB() {
		return this.dbHelper.getWritableDatabase();
	}

	private String getUserIdString() {
		return Integer.toString(this.dbContext.getUserId());
	}

	/**
	 * Selection of the rows of the current user matching the given selection
	 */
	private static String userSelection(@Nullable String selection) {
		return ScheduleDBHelper.KEY_USER_ID + " = ?" + (selection == null ? "" : " AND (" + selection + ")");
	}

	private String[] userSelectionArgs(String... args) {
		String[] result = new String[args.length + 1];
		result[0] = this.getUserIdString();
		System.arraycopy(args, 0, result, 1, args.length);
		return result;
	}

	/**
	 * @return the resources of the type that the rows of a table matching the selection hold, in their order
	 */
	@NonNull
	private <T extends AbstractResource> List<T> queryResourcesRun(Class<T> type, String table, @Nullable String selection, String[] selectionArgs, @Nullable String orderBy) {
		List<T> result = new ArrayList<T>();
		Cursor cursor = this.getDB().query(table, new String[] { ScheduleDBHelper.KEY_JSON_OBJ_CONTENT }, userSelection(selection), this.userSelectionArgs(selectionArgs), null, null, orderBy);
		try {
			while (cursor.moveToNext()) {
				try {
					result.add(ResourceFactory.createResourceFromJSON(type, cursor.getString(0)));
				}
				catch (Throwable t) {
					OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "Could not read a row of " + table + ": " + t, true);
				}
			}
		}
		finally {
			cursor.close();
		}
		return result;
	}

	/**
	 * @return the smallest value of a column among the rows of the current user, 0 if there is none
	 */
	private int queryMinValue(String table, String column) {
		Cursor cursor = this.getDB().query(table, new String[] { "MIN(" + column + ")" }, userSelection(null), this.userSelectionArgs(), null, null, null);
		try {
			if (cursor.moveToFirst() && !cursor.isNull(0)) {
				return cursor.getInt(0);
			}
			return 0;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * @return a negative id no row of the tables uses (-1 is never given: it stands for "new" for some callers)
	 */
	private int createUnusedNegativeIdRun(String... tables) {
		int min = -1;
		for (String table : tables) {
			min = Math.min(min, this.queryMinValue(table, ScheduleDBHelper.KEY_ID));
		}
		return min - 1;
	}

	public int createUnusedNegativeEventIdRun() {
		return this.createUnusedNegativeIdRun(ScheduleDBHelper.TABLE_EVENT);
	}

	public int createUnusedNegativeSchoolCourseIdRun() {
		return this.createUnusedNegativeIdRun(ScheduleDBHelper.TABLE_SCHOOL_COURSE);
	}

	public int createUnusedNegativeUserCalendarIdRun() {
		return this.createUnusedNegativeIdRun(ScheduleDBHelper.TABLE_CALENDAR);
	}

	/* *****************************************
	 * Sync status
	 * *****************************************/

	/**
	 * @param resourceType the resource type
	 * @param resourceId the resource local id (the web service id for the removed resources)
	 * @return the sync status of the resource, {@link #SYNC_STATUS_DONE} if it has none
	 */
	public int getSyncStatusRun(int resourceType, int resourceId) {
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_RESOURCES_SYNC_STATUS, new String[] { ScheduleDBHelper.KEY_SYNC_STATUS },
				userSelection(ScheduleDBHelper.KEY_RESOURCE_TYPE + " = ? AND " + ScheduleDBHelper.KEY_ID + " = ?"),
				this.userSelectionArgs(Integer.toString(resourceType), Integer.toString(resourceId)), null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : SYNC_STATUS_DONE;
		}
		finally {
			cursor.close();
		}
	}

	public void setSyncStatusRun(int resourceType, int resourceId, int syncStatus) {
		ContentValues values = new ContentValues();
		values.put(ScheduleDBHelper.KEY_ID, resourceId);
		values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
		values.put(ScheduleDBHelper.KEY_RESOURCE_TYPE, resourceType);
		values.put(ScheduleDBHelper.KEY_SYNC_STATUS, syncStatus);
		this.getDB().insertWithOnConflict(ScheduleDBHelper.TABLE_RESOURCES_SYNC_STATUS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private void removeSyncStatusRun(int resourceType, int resourceId) {
		this.getDB().delete(ScheduleDBHelper.TABLE_RESOURCES_SYNC_STATUS,
				userSelection(ScheduleDBHelper.KEY_RESOURCE_TYPE + " = ? AND " + ScheduleDBHelper.KEY_ID + " = ?"),
				this.userSelectionArgs(Integer.toString(resourceType), Integer.toString(resourceId)));
	}

	public void removeUserCalendarSyncStatusRun(int calendarId) {
		this.removeSyncStatusRun(RESOURCE_TYPE_CALENDAR, calendarId);
	}

	public void removeUserEventSyncStatusRun(int eventId) {
		this.removeSyncStatusRun(RESOURCE_TYPE_USER_EVENT, eventId);
	}

	/**
	 * @param resourceType the resource type
	 * @param syncStatus a sync status
	 * @return the ids of the resources of the type that have this sync status
	 */
	@NonNull
	public List<Integer> getResourceIdsWithSyncStatusRun(int resourceType, int syncStatus) {
		List<Integer> ids = new ArrayList<Integer>();
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_RESOURCES_SYNC_STATUS, new String[] { ScheduleDBHelper.KEY_ID },
				userSelection(ScheduleDBHelper.KEY_RESOURCE_TYPE + " = ? AND " + ScheduleDBHelper.KEY_SYNC_STATUS + " = ?"),
				this.userSelectionArgs(Integer.toString(resourceType), Integer.toString(syncStatus)), null, null, ScheduleDBHelper.KEY_ID);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		}
		finally {
			cursor.close();
		}
		return ids;
	}

	/* *****************************************
	 * Calendars
	 * *****************************************/

	@Nullable
	private UserCalendar queryUserCalendarRun(String column, int id) {
		List<UserCalendar> calendars = this.queryResourcesRun(UserCalendar.class, ScheduleDBHelper.TABLE_CALENDAR, column + " = ?", new String[] { Integer.toString(id) }, null);
		return calendars.isEmpty() ? null : calendars.get(0);
	}

	/**
	 * @param calendarId the local id or the web service id of a calendar
	 * @return the calendar, null if it is not in the schedule
	 */
	@Nullable
	public UserCalendar getUserCalendarRun(int calendarId) {
		UserCalendar calendar = this.queryUserCalendarRun(ScheduleDBHelper.KEY_ID, calendarId);
		if ((calendar == null) && (calendarId != 0)) {
			calendar = this.getUserCalendarByWSIDRun(calendarId);
		}
		return calendar;
	}

	/**
	 * @param calendarWSId the web service id of a calendar
	 * @return the calendar, null if it is not in the schedule
	 */
	@Nullable
	public UserCalendar getUserCalendarByWSIDRun(int calendarWSId) {
		if (calendarWSId == 0) {
			return null;
		}
		return this.queryUserCalendarRun(ScheduleDBHelper.KEY_WSID, calendarWSId);
	}

	/**
	 * @return all the calendars of the schedule
	 */
	@NonNull
	public List<UserCalendar> getAllCalendarsListRun() {
		return this.queryResourcesRun(UserCalendar.class, ScheduleDBHelper.TABLE_CALENDAR, null, new String[0], ScheduleDBHelper.KEY_ID);
	}

	@NonNull
	private Map<Integer, UserCalendar> getAllCalendarsMapRun() {
		Map<Integer, UserCalendar> map = new HashMap<Integer, UserCalendar>();
		for (UserCalendar calendar : this.getAllCalendarsListRun()) {
			map.put(calendar.local_id, calendar);
		}
		return map;
	}

	public void getAllCalendarsList(final CallbackNN<List<UserCalendar>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getAllCalendarsListRun());
			}
		});
	}

	public void getCalendar(final int calendarId, final Callback<UserCalendar> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getUserCalendarRun(calendarId));
			}
		});
	}

	private static boolean isSemester(@NonNull UserCalendar calendar) {
		return (calendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES) || (calendar.type == UserCalendar.CALENDAR_TYPE_INTEGRATION_COURSES);
	}

	/**
	 * Gives the semesters: the calendars holding school course times
	 */
	public void getSemestersList(final CallbackNN<List<UserCalendar>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				List<UserCalendar> semesters = new ArrayList<UserCalendar>();
				for (UserCalendar calendar : ScheduleDatabase.this.getAllCalendarsListRun()) {
					if (isSemester(calendar)) {
						semesters.add(calendar);
					}
				}
				callback.result(semesters);
			}
		});
	}

	/**
	 * Gives the semesters the school course has times in
	 */
	public void getSemestersListForSchoolCourse(final SchoolCourse schoolCourse, final CallbackNN<List<UserCalendar>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getSemestersListForSchoolCourseRun(schoolCourse, ScheduleDatabase.this.getAllCalendarsMapRun()));
			}
		});
	}

	@NonNull
	private List<UserCalendar> getSemestersListForSchoolCourseRun(@NonNull SchoolCourse schoolCourse, @NonNull Map<Integer, UserCalendar> calendars) {
		List<UserCalendar> semesters = new ArrayList<UserCalendar>();
		Set<Integer> added = new HashSet<Integer>();
		for (SchoolCourseTime sct : schoolCourse.time_info) {
			if (sct.calendar_id == null || added.contains(sct.calendar_id)) {
				continue;
			}
			UserCalendar semester = calendars.get(sct.calendar_id);
			if (semester != null) {
				added.add(sct.calendar_id);
				semesters.add(semester);
			}
		}
		return semesters;
	}

	/**
	 * @return the local id of the first todo calendar, 0 if there is none
	 */
	public int getFirstTodoCalendarIdRun() {
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_CALENDAR, new String[] { ScheduleDBHelper.KEY_ID },
				userSelection(ScheduleDBHelper.KEY_CALENDAR_TYPE + " = ?"), this.userSelectionArgs(Integer.toString(UserCalendar.CALENDAR_TYPE_USER_TODO)),
				null, null, ScheduleDBHelper.KEY_ID, "1");
		try {
			return cursor.moveToFirst() ? cursor.getInt(0) : 0;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * Adds or replaces (same local id) a calendar
	 */
	public void addOrUpdateUserCalendarRun(@NonNull UserCalendar calendar) {
		UserCalendar previous = this.queryUserCalendarRun(ScheduleDBHelper.KEY_ID, calendar.local_id);

		ContentValues values = new ContentValues();
		values.put(ScheduleDBHelper.KEY_ID, calendar.local_id);
		values.put(ScheduleDBHelper.KEY_WSID, calendar.id);
		values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
		values.put(ScheduleDBHelper.KEY_START_DATE, calendar.active_from);
		values.put(ScheduleDBHelper.KEY_END_DATE, calendar.active_until);
		values.put(ScheduleDBHelper.KEY_CALENDAR_TYPE, calendar.type);
		values.put(ScheduleDBHelper.KEY_LAST_MODIFIED_DATE, System.currentTimeMillis() / 1000L);
		values.put(ScheduleDBHelper.KEY_JSON_OBJ_CONTENT, calendar.toJSONString());
		this.getDB().insertWithOnConflict(ScheduleDBHelper.TABLE_CALENDAR, null, values, SQLiteDatabase.CONFLICT_REPLACE);
		this.clearDayEventsCache();

		if ((previous != null) && ((previous.active_from != calendar.active_from) || (previous.active_until != calendar.active_until))) {
			//the times of the school courses of this semester changed
			Set<Integer> schoolCourseIds = this.getSchoolCourseIdsWithTimesInCalendarRun(calendar.local_id);
			if (!schoolCourseIds.isEmpty()) {
				this.schoolCourseTimesChanged(schoolCourseIds);
			}
		}
	}

	public void addOrUpdateUserCalendar(final UserCalendar calendar, final Callback<Void> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				ScheduleDatabase.this.addOrUpdateUserCalendarRun(calendar);
				if (callback != null) {
					callback.result(null);
				}
			}
		});
	}

	/**
	 * Removes a calendar with its events and its school course times. The removal of a calendar of the user
	 * is synced with the web service.
	 * 
	 * @param calendarId the local id or the web service id of the calendar
	 */
	public void removeUserCalendarRun(int calendarId) {
		this.removeUserCalendarRun(calendarId, true);
	}

	/**
	 * Removes a calendar with its events and its school course times
	 * 
	 * @param calendarId the local id or the web service id of the calendar
	 * @param syncRemoval whether the removal must be synced with the web service (for the calendars of the user)
	 */
	public void removeUserCalendarRun(int calendarId, boolean syncRemoval) {
		UserCalendar calendar = this.getUserCalendarRun(calendarId);
		if (calendar == null) {
			return;
		}
		String localIdString = Integer.toString(calendar.local_id);

		//its events
		for (UserEvent event : this.queryResourcesRun(UserEvent.class, ScheduleDBHelper.TABLE_EVENT, ScheduleDBHelper.KEY_CALENDAR_ID + " = ?", new String[] { localIdString }, null)) {
			try {
				this.removeUserEventRowsRun(event.local_id);
				this.removeSyncStatusRun(RESOURCE_TYPE_USER_EVENT, event.local_id);
				ReminderManager.getInstance(this.dbContext.context).removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(event), event.type == UserEvent.UserEventType.CAMPUS_EVENT ? event.extra_id : event.local_id);
			}
			catch (Throwable t) {
				t.printStackTrace();
			}
		}

		//its school course times
		Set<Integer> schoolCourseIds = this.getSchoolCourseIdsWithTimesInCalendarRun(calendar.local_id);
		for (Integer schoolCourseId : schoolCourseIds) {
			SchoolCourse course = this.querySchoolCourseRun(ScheduleDBHelper.KEY_ID, schoolCourseId.intValue());
			if (course == null) {
				continue;
			}
			for (int i = course.time_info.size() - 1; i >= 0; i--) {
				Integer sctCalendarId = course.time_info.get(i).calendar_id;
				if ((sctCalendarId != null) && (sctCalendarId.intValue() == calendar.local_id)) {
					course.time_info.remove(i);
				}
			}
			this.writeSchoolCourseRun(course);
		}

		this.getDB().delete(ScheduleDBHelper.TABLE_CALENDAR, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), this.userSelectionArgs(localIdString));
		this.removeSyncStatusRun(RESOURCE_TYPE_CALENDAR, calendar.local_id);
		boolean isUserCalendar = (calendar.creator_type == 1) && (calendar.creator_id == this.dbContext.getUserId());
		if (syncRemoval && isUserCalendar && (calendar.id > 0)) {
			this.setSyncStatusRun(RESOURCE_TYPE_CALENDAR, calendar.id, SYNC_STATUS_PENDING_DELETE);
		}
		this.clearDayEventsCache();

		if (!schoolCourseIds.isEmpty()) {
			this.schoolCourseTimesChanged(schoolCourseIds);
		}
	}

	public void removeUserCalendar(final int calendarId, final Callback<Void> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				ScheduleDatabase.this.removeUserCalendarRun(calendarId);
				if (callback != null) {
					callback.result(null);
				}
			}
		});
	}

	/* *****************************************
	 * User events
	 * *****************************************/

	@NonNull
	private List<UserEvent> queryUserEventsRun(@Nullable String selection, String[] selectionArgs) {
		return this.queryResourcesRun(UserEvent.class, ScheduleDBHelper.TABLE_EVENT, selection, selectionArgs, ScheduleDBHelper.KEY_START_DATE);
	}

	/**
	 * @param eventId the local id or the web service id of a user event
	 * @return the user event, null if it is not in the schedule
	 */
	@Nullable
	public UserEvent getUserEventByIdRun(int eventId) {
		List<UserEvent> events = this.queryUserEventsRun(ScheduleDBHelper.KEY_ID + " = ?", new String[] { Integer.toString(eventId) });
		if (events.isEmpty() && (eventId != 0)) {
			events = this.queryUserEventsRun(ScheduleDBHelper.KEY_WSID + " = ?", new String[] { Integer.toString(eventId) });
		}
		return events.isEmpty() ? null : events.get(0);
	}

	public void getUserEventFromId(final int eventId, final Callback<UserEvent> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getUserEventByIdRun(eventId));
			}
		});
	}

	/**
	 * Adds or replaces (same local id) a user event. Its calendar id becomes the local id of its calendar.
	 */
	public void addOrUpdateUserEventRun(@NonNull UserEvent event) {
		if (event.calendar_id != 0) {
			UserCalendar calendar = this.getUserCalendarRun(event.calendar_id);
			if (calendar != null) {
				event.calendar_id = calendar.local_id;
			}
		}

		SQLiteDatabase db = this.getDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ScheduleDBHelper.KEY_ID, event.local_id);
			values.put(ScheduleDBHelper.KEY_WSID, event.id);
			values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
			values.put(ScheduleDBHelper.KEY_CALENDAR_ID, event.calendar_id);
			values.put(ScheduleDBHelper.KEY_START_DATE, event.start);
			values.put(ScheduleDBHelper.KEY_END_DATE, event.end);
			values.put(ScheduleDBHelper.KEY_IS_RECURING, event.is_recurring ? 1 : 0);
			values.put(ScheduleDBHelper.KEY_EXTRA_ID, event.extra_id);
			values.put(ScheduleDBHelper.KEY_JSON_OBJ_CONTENT, event.toJSONString());
			db.insertWithOnConflict(ScheduleDBHelper.TABLE_EVENT, null, values, SQLiteDatabase.CONFLICT_REPLACE);

			//its recurring times
			db.delete(ScheduleDBHelper.TABLE_RECURING_TIME_INFO, userSelection(ScheduleDBHelper.KEY_EVENT_ID + " = ?"), this.userSelectionArgs(Integer.toString(event.local_id)));
			if (event.is_recurring) {
				int nextId = this.queryMaxRecurringTimeInfoIdRun() + 1;
				for (RecurringTimeInformation recurringTimeInfo : event.recurring_time_info) {
					ContentValues recurringValues = new ContentValues();
					recurringValues.put(ScheduleDBHelper.KEY_ID, nextId++);
					recurringValues.put(ScheduleDBHelper.KEY_EVENT_ID, event.local_id);
					recurringValues.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
					recurringValues.put(ScheduleDBHelper.KEY_START_DATE, event.start);
					recurringValues.put(ScheduleDBHelper.KEY_END_DATE, event.end);
					recurringValues.put(ScheduleDBHelper.KEY_DAY_OF_WEEK, recurringTimeInfo.recurring_day_of_week);
					recurringValues.put(ScheduleDBHelper.KEY_START_TIME, recurringTimeInfo.recurring_start_time);
					recurringValues.put(ScheduleDBHelper.KEY_END_TIME, recurringTimeInfo.recurring_end_time);
					db.insert(ScheduleDBHelper.TABLE_RECURING_TIME_INFO, null, recurringValues);
				}
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		this.clearDayEventsCache();
	}

	private int queryMaxRecurringTimeInfoIdRun() {
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_RECURING_TIME_INFO, new String[] { "MAX(" + ScheduleDBHelper.KEY_ID + ")" }, userSelection(null), this.userSelectionArgs(), null, null, null);
		try {
			return (cursor.moveToFirst() && !cursor.isNull(0)) ? cursor.getInt(0) : 0;
		}
		finally {
			cursor.close();
		}
	}

	private void removeUserEventRowsRun(int eventLocalId) {
		String localIdString = Integer.toString(eventLocalId);
		this.getDB().delete(ScheduleDBHelper.TABLE_EVENT, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), this.userSelectionArgs(localIdString));
		this.getDB().delete(ScheduleDBHelper.TABLE_RECURING_TIME_INFO, userSelection(ScheduleDBHelper.KEY_EVENT_ID + " = ?"), this.userSelectionArgs(localIdString));
	}

	/**
	 * Removes a user event; the removal is synced with the web service
	 * 
	 * @param eventId the local id or the web service id of the user event
	 */
	public void deleteUserEventRun(int eventId) {
		this.deleteUserEventRun(eventId, true);
	}

	/**
	 * Removes a user event
	 * 
	 * @param eventId the local id or the web service id of the user event
	 * @param syncRemoval whether the removal must be synced with the web service
	 */
	public void deleteUserEventRun(int eventId, boolean syncRemoval) {
		UserEvent event = this.getUserEventByIdRun(eventId);
		if (event == null) {
			return;
		}
		this.removeUserEventRowsRun(event.local_id);
		this.removeSyncStatusRun(RESOURCE_TYPE_USER_EVENT, event.local_id);
		if (syncRemoval && (event.id > 0)) {
			this.setSyncStatusRun(RESOURCE_TYPE_USER_EVENT, event.id, SYNC_STATUS_PENDING_DELETE);
		}
		this.clearDayEventsCache();
	}

	/**
	 * @param calendarId the local id or the web service id of a calendar
	 * @return the user events of the calendar
	 */
	@NonNull
	public List<UserEvent> getAllUserEventsForCalendarIdRun(int calendarId) {
		UserCalendar calendar = this.getUserCalendarRun(calendarId);
		int localId = (calendar == null) ? calendarId : calendar.local_id;
		return this.queryUserEventsRun(ScheduleDBHelper.KEY_CALENDAR_ID + " = ?", new String[] { Integer.toString(localId) });
	}

	public void getAllUserEventsForCalendarId(final int calendarId, final CallbackNN<List<UserEvent>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getAllUserEventsForCalendarIdRun(calendarId));
			}
		});
	}

	/**
	 * @return the user events whose extra id is the given one
	 */
	@NonNull
	public List<UserEvent> getUserEventsWithExtraIdRun(int extraId) {
		return this.queryUserEventsRun(ScheduleDBHelper.KEY_EXTRA_ID + " = ?", new String[] { Integer.toString(extraId) });
	}

	/**
	 * @return the first user event of the type whose extra id is the given one, null if none
	 */
	@Nullable
	public UserEvent getUserEventWithTypeAndExtraIdRun(int type, int extraId) {
		for (UserEvent event : this.getUserEventsWithExtraIdRun(extraId)) {
			if (event.type == type) {
				return event;
			}
		}
		return null;
	}

	public void getUserEventWithTypeAndExtraId(final int type, final int extraId, final Callback<UserEvent> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getUserEventWithTypeAndExtraIdRun(type, extraId));
			}
		});
	}

	/**
	 * Gives the user events of a type
	 */
	private void getUserEventsOfType(final int type, final Comparator<UserEvent> order, final CallbackNN<List<UserEvent>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				List<UserEvent> events = new ArrayList<UserEvent>();
				for (UserEvent event : ScheduleDatabase.this.queryUserEventsRun(null, new String[0])) {
					if (event.type == type) {
						events.add(event);
					}
				}
				if (order != null) {
					Collections.sort(events, order);
				}
				callback.result(events);
			}
		});
	}

	private static final Comparator<UserEvent> START_ORDER = new Comparator<UserEvent>() {
		@Override
		public int compare(UserEvent lhs, UserEvent rhs) {
			return Long.valueOf(lhs.start).compareTo(rhs.start);
		}
	};

	/**
	 * Gives the exam times of school courses added to the schedule
	 */
	public void getAllExamTimes(CallbackNN<List<UserEvent>> callback) {
		this.getUserEventsOfType(UserEvent.UserEventType.SCHOOL_COURSE_EXAM, START_ORDER, callback);
	}

	/**
	 * Gives the campus events of the schedule that are not over, soonest first
	 */
	public void getUpcomingCampusEvents(final Callback<List<UserEvent>> callback) {
		this.getUserEventsOfType(UserEvent.UserEventType.CAMPUS_EVENT, START_ORDER, new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull List<UserEvent> events) {
				long nowSeconds = System.currentTimeMillis() / 1000L;
				List<UserEvent> upcoming = new ArrayList<UserEvent>();
				for (UserEvent event : events) {
					if (Math.max(event.start, event.end) >= nowSeconds) {
						upcoming.add(event);
					}
				}
				callback.result(upcoming);
			}
		});
	}

	/**
	 * Gives the past study sessions of a school course, the most recent first
	 * 
	 * @param schoolCourseId the local id or the web service id of the school course
	 */
	public void getAllStudySessionsForCourse(final int schoolCourseId, final Callback<List<UserEvent>> callback) {
		this.getUserEventsOfType(UserEvent.UserEventType.STUDY_USER_HANGOUT, Collections.reverseOrder(START_ORDER), new CallbackNN<List<UserEvent>>() {
			@Override
			public void result(@NonNull List<UserEvent> events) {
				Set<Integer> courseIds = ScheduleDatabase.this.getSchoolCourseIdsRun(schoolCourseId);
				long nowSeconds = System.currentTimeMillis() / 1000L;
				List<UserEvent> sessions = new ArrayList<UserEvent>();
				for (UserEvent event : events) {
					if (courseIds.contains(event.extra_id) && (event.start <= nowSeconds)) {
						sessions.add(event);
					}
				}
				callback.result(sessions);
			}
		});
	}

	/**
	 * Gives the user events associated to a school course (its exams and the other events referring to it), todos
	 * and study sessions aside
	 * 
	 * @param schoolCourseId the local id or the web service id of the school course
	 */
	public void getEventsListBySchoolCourseId(final int schoolCourseId, final CallbackNN<List<UserEvent>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				Set<Integer> courseIds = ScheduleDatabase.this.getSchoolCourseIdsRun(schoolCourseId);
				List<UserEvent> events = new ArrayList<UserEvent>();
				for (UserEvent event : ScheduleDatabase.this.queryUserEventsRun(null, new String[0])) {
					if (UserEvent.UserEventType.isTodo(event.type) || (event.type == UserEvent.UserEventType.STUDY_USER_HANGOUT)
							|| (event.type == UserEvent.UserEventType.CAMPUS_EVENT)) {
						continue;
					}
					boolean refersToCourse = (event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) ? courseIds.contains(event.ref_id) : courseIds.contains(event.extra_id);
					if (refersToCourse) {
						events.add(event);
					}
				}
				callback.result(events);
			}
		});
	}

	/* *****************************************
	 * Todos
	 * *****************************************/

	/**
	 * @return the todos of the schedule (todo events and the events of todo calendars)
	 */
	@NonNull
	private List<TodoEventInfo> getTodosRun() {
		Map<Integer, UserCalendar> calendars = this.getAllCalendarsMapRun();
		List<TodoEventInfo> todos = new ArrayList<TodoEventInfo>();
		for (UserEvent event : this.queryUserEventsRun(null, new String[0])) {
			UserCalendar calendar = calendars.get(event.calendar_id);
			boolean isTodo = UserEvent.UserEventType.isTodo(event.type) || ((calendar != null) && (calendar.type == UserCalendar.CALENDAR_TYPE_USER_TODO));
			if (!isTodo) {
				continue;
			}
			SchoolCourse course = (event.extra_id == 0) ? null : this.getSchoolCourseRun(event.extra_id);
			SchoolCourseInfo courseInfo = (course == null) ? null : this.createSchoolCourseInfoRun(course, calendars);
			todos.add(new TodoEventInfo(event, courseInfo, calendar));
		}
		return todos;
	}

	/**
	 * Gives the todos of a day: right away on the calling thread when they were already computed, otherwise from the
	 * database operation queue
	 */
	public void getTodosList(final Day day, final CallbackNN<List<TodoEventInfo>> callback) {
		final int dayKey = getDayKey(day.getGregorianCalendar());
		List<TodoEventInfo> cached;
		synchronized (this.dayEventsCache) {
			cached = this.dayTodosCache.get(dayKey);
		}
		if (cached != null) {
			callback.result(new ArrayList<TodoEventInfo>(cached));
			return;
		}
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				long dayStartMillis = day.getGregorianCalendar().getTimeInMillis();
				long dayEndMillis = getNextDayStartMillis(day.getGregorianCalendar());
				List<TodoEventInfo> todos = new ArrayList<TodoEventInfo>();
				for (TodoEventInfo todo : ScheduleDatabase.this.getTodosRun()) {
					if ((todo.getTodoTimeMillis() >= dayStartMillis) && (todo.getTodoTimeMillis() < dayEndMillis)) {
						todos.add(todo);
					}
				}
				synchronized (ScheduleDatabase.this.dayEventsCache) {
					ScheduleDatabase.this.dayTodosCache.put(dayKey, todos);
				}
				callback.result(new ArrayList<TodoEventInfo>(todos));
			}
		});
	}

	/**
	 * Gives the todos of a calendar
	 * 
	 * @param calendarId the local id or the web service id of the calendar, null for all the todos
	 */
	public void getTodosListByCalendarId(final Integer calendarId, final CallbackNN<List<TodoEventInfo>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				UserCalendar calendar = (calendarId == null) ? null : ScheduleDatabase.this.getUserCalendarRun(calendarId.intValue());
				List<TodoEventInfo> todos = new ArrayList<TodoEventInfo>();
				for (TodoEventInfo todo : ScheduleDatabase.this.getTodosRun()) {
					if ((calendarId == null) || ((calendar != null) && (todo.getUserEvent().calendar_id == calendar.local_id))) {
						todos.add(todo);
					}
				}
				callback.result(todos);
			}
		});
	}

	/**
	 * Gives the todos of a school course
	 * 
	 * @param schoolCourseId the local id or the web service id of the school course, null for all the todos
	 */
	public void getTodosListBySchoolCourseId(final Integer schoolCourseId, final CallbackNN<List<TodoEventInfo>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				Set<Integer> courseIds = (schoolCourseId == null) ? null : ScheduleDatabase.this.getSchoolCourseIdsRun(schoolCourseId.intValue());
				List<TodoEventInfo> todos = new ArrayList<TodoEventInfo>();
				for (TodoEventInfo todo : ScheduleDatabase.this.getTodosRun()) {
					if ((courseIds == null) || courseIds.contains(todo.getUserEvent().extra_id)) {
						todos.add(todo);
					}
				}
				callback.result(todos);
			}
		});
	}

	/* *****************************************
	 * School courses
	 * *****************************************/

	@Nullable
	private SchoolCourse querySchoolCourseRun(String column, int id) {
		List<SchoolCourse> courses = this.queryResourcesRun(SchoolCourse.class, ScheduleDBHelper.TABLE_SCHOOL_COURSE, column + " = ?", new String[] { Integer.toString(id) }, null);
		return courses.isEmpty() ? null : courses.get(0);
	}

	/**
	 * @param schoolCourseId the local id or the web service id of a school course
	 * @return the school course with its times, null if it is not in the schedule
	 */
	@Nullable
	public SchoolCourse getSchoolCourseRun(int schoolCourseId) {
		SchoolCourse course = this.querySchoolCourseRun(ScheduleDBHelper.KEY_ID, schoolCourseId);
		if ((course == null) && (schoolCourseId != 0)) {
			course = this.querySchoolCourseRun(ScheduleDBHelper.KEY_WSID, schoolCourseId);
		}
		return course;
	}

	/**
	 * @return the ids a school course is known by (local and web service ones); the given id alone if the course is unknown
	 */
	@NonNull
	private Set<Integer> getSchoolCourseIdsRun(int schoolCourseId) {
		Set<Integer> ids = new HashSet<Integer>();
		ids.add(schoolCourseId);
		SchoolCourse course = this.getSchoolCourseRun(schoolCourseId);
		if (course != null) {
			ids.add(course.local_id);
			if (course.id != 0) {
				ids.add(course.id);
			}
		}
		return ids;
	}

	/**
	 * @return all the school courses of the schedule
	 */
	@NonNull
	public List<SchoolCourse> getSchoolCourseListRun() {
		return this.queryResourcesRun(SchoolCourse.class, ScheduleDBHelper.TABLE_SCHOOL_COURSE, null, new String[0], ScheduleDBHelper.KEY_ID);
	}

	/**
	 * @return the local ids of the school courses having times in a calendar
	 */
	@NonNull
	private Set<Integer> getSchoolCourseIdsWithTimesInCalendarRun(int calendarLocalId) {
		Set<Integer> ids = new TreeSet<Integer>();
		Cursor cursor = this.getDB().query(true, ScheduleDBHelper.TABLE_SCHOOL_COURSE_TIME, new String[] { ScheduleDBHelper.KEY_SCHOOL_COURSE_ID },
				userSelection(ScheduleDBHelper.KEY_CALENDAR_ID + " = ?"), this.userSelectionArgs(Integer.toString(calendarLocalId)), null, null, null, null);
		try {
			while (cursor.moveToNext()) {
				ids.add(cursor.getInt(0));
			}
		}
		finally {
			cursor.close();
		}
		return ids;
	}

	/**
	 * Adds or replaces (same local id) a school course with its times. The times get the local id of the course,
	 * the local id of their semester, and a local id of their own when they have none yet.
	 */
	public void addOrUpdateSchoolCourseRun(@NonNull SchoolCourse course) {
		SchoolCourse previous = this.querySchoolCourseRun(ScheduleDBHelper.KEY_ID, course.local_id);

		int nextSCTLocalId = this.createUnusedNegativeIdRun(ScheduleDBHelper.TABLE_SCHOOL_COURSE_TIME, ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, ScheduleDBHelper.TABLE_SCT_TO_SYNC_REMOVE);
		Set<Integer> usedSCTLocalIds = new HashSet<Integer>();
		Map<Integer, UserCalendar> calendarsById = new HashMap<Integer, UserCalendar>();
		for (SchoolCourseTime sct : course.time_info) {
			sct.school_course_id = course.local_id;
			if ((sct.calendar_id != null) && (sct.calendar_id.intValue() != 0)) {
				if (!calendarsById.containsKey(sct.calendar_id)) {
					calendarsById.put(sct.calendar_id, this.getUserCalendarRun(sct.calendar_id.intValue()));
				}
				UserCalendar calendar = calendarsById.get(sct.calendar_id);
				if (calendar != null) {
					sct.calendar_id = calendar.local_id;
				}
			}
			//-1 and 0 are the local ids of new times
			if ((sct.local_id == 0) || (sct.local_id == -1) || usedSCTLocalIds.contains(sct.local_id)) {
				sct.local_id = nextSCTLocalId--;
			}
			usedSCTLocalIds.add(sct.local_id);
		}

		this.writeSchoolCourseRun(course);

		if ((previous == null) || !haveSameTimes(previous, course)) {
			Set<Integer> ids = new TreeSet<Integer>();
			ids.add(course.local_id);
			this.schoolCourseTimesChanged(ids);
		}
	}

	private static boolean haveSameTimes(@NonNull SchoolCourse course1, @NonNull SchoolCourse course2) {
		if (course1.time_info.size() != course2.time_info.size()) {
			return false;
		}
		for (int i = 0; i < course1.time_info.size(); i++) {
			SchoolCourseTime sct1 = course1.time_info.get(i);
			SchoolCourseTime sct2 = course2.time_info.get(i);
			if (!SchoolCourseTime.sctEqualsExceptIds(sct1, sct2) || (sct1.active_from != sct2.active_from) || (sct1.active_until != sct2.active_until)
					|| !Utils.isObjectsEqual(sct1.calendar_id, sct2.calendar_id)) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Writes the school course row and its time rows
	 */
	private void writeSchoolCourseRun(@NonNull SchoolCourse course) {
		SQLiteDatabase db = this.getDB();
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put(ScheduleDBHelper.KEY_ID, course.local_id);
			values.put(ScheduleDBHelper.KEY_WSID, course.id);
			values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
			values.put(ScheduleDBHelper.KEY_JSON_OBJ_CONTENT, course.toJSONString());
			db.insertWithOnConflict(ScheduleDBHelper.TABLE_SCHOOL_COURSE, null, values, SQLiteDatabase.CONFLICT_REPLACE);

			db.delete(ScheduleDBHelper.TABLE_SCHOOL_COURSE_TIME, userSelection(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID + " = ?"), this.userSelectionArgs(Integer.toString(course.local_id)));
			for (SchoolCourseTime sct : course.time_info) {
				ContentValues sctValues = new ContentValues();
				sctValues.put(ScheduleDBHelper.KEY_ID, sct.local_id);
				sctValues.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
				sctValues.put(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID, course.local_id);
				sctValues.put(ScheduleDBHelper.KEY_CALENDAR_ID, sct.calendar_id == null ? 0 : sct.calendar_id.intValue());
				sctValues.put(ScheduleDBHelper.KEY_START_DATE, sct.active_from);
				sctValues.put(ScheduleDBHelper.KEY_END_DATE, sct.active_until);
				sctValues.put(ScheduleDBHelper.KEY_DAY_OF_WEEK, sct.day_of_week);
				sctValues.put(ScheduleDBHelper.KEY_START_TIME, sct.start_time);
				sctValues.put(ScheduleDBHelper.KEY_END_TIME, sct.end_time);
				sctValues.put(ScheduleDBHelper.KEY_IS_DEPENDING_ON_CALENDAR_TIME, sct.isOnGoing() ? 1 : 0);
				sctValues.put(ScheduleDBHelper.KEY_LOCATION_STRING, sct.location);
				sctValues.put(ScheduleDBHelper.KEY_LATITUDE, sct.latitude);
				sctValues.put(ScheduleDBHelper.KEY_LONGITUDE, sct.longitude);
				db.insertWithOnConflict(ScheduleDBHelper.TABLE_SCHOOL_COURSE_TIME, null, sctValues, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		}
		finally {
			db.endTransaction();
		}
		this.clearDayEventsCache();
	}

	/**
	 * Removes a school course from the local schedule only (with its times, its reminder time and its pending syncs)
	 * 
	 * @param schoolCourseId the local id or the web service id of the school course
	 */
	public void deleteSchoolCourseRun(int schoolCourseId) {
		SchoolCourse course = this.getSchoolCourseRun(schoolCourseId);
		int localId = (course == null) ? schoolCourseId : course.local_id;
		String[] args = this.userSelectionArgs(Integer.toString(localId));
		SQLiteDatabase db = this.getDB();
		db.delete(ScheduleDBHelper.TABLE_SCHOOL_COURSE, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), args);
		db.delete(ScheduleDBHelper.TABLE_SCHOOL_COURSE_TIME, userSelection(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID + " = ?"), args);
		db.delete(ScheduleDBHelper.TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), args);
		db.delete(ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, userSelection(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID + " = ?"), args);
		db.delete(ScheduleDBHelper.TABLE_SCT_TO_SYNC_REMOVE, userSelection(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID + " = ?"), args);
		this.removeSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, localId);
		this.clearDayEventsCache();
	}

	/**
	 * The user removes a school course from the schedule: its times on the web service are removed by the next sync
	 * (the course stays in the schedule without times until then), a course never synced is simply removed
	 * 
	 * @param schoolCourseId the local id of the school course
	 * @param callback called once done
	 */
	public void deleteSchoolCourse(final int schoolCourseId, final Callback<List<Void>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				SchoolCourse course = ScheduleDatabase.this.getSchoolCourseRun(schoolCourseId);
				if (course != null) {
					if (course.id == 0) {
						ScheduleDatabase.this.deleteSchoolCourseRun(course.local_id);
					}
					else {
						List<SchoolCourseTime> removedTimes = new ArrayList<SchoolCourseTime>(course.time_info);
						course.time_info.clear();
						ScheduleDatabase.this.writeSchoolCourseRun(course);
						ScheduleDatabase.this.getDB().delete(ScheduleDBHelper.TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), ScheduleDatabase.this.userSelectionArgs(Integer.toString(course.local_id)));
						ScheduleDatabase.this.addSyncSCTsRun(new ArrayList<SchoolCourseTime>(), removedTimes);
						ScheduleDatabase.this.setSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, course.local_id, SYNC_STATUS_PENDING);
					}
				}
				if (callback != null) {
					callback.result(null);
				}
			}
		});
	}

	/**
	 * Sets how long before each class of a school course its reminder goes off
	 * 
	 * @param schoolCourseLocalId the local id of the school course
	 * @param reminderBeforeTimeMillis the time in milliseconds, -1 for no reminder
	 */
	public void updateSchoolCourseLocalInfo(int schoolCourseLocalId, long reminderBeforeTimeMillis) {
		ContentValues values = new ContentValues();
		values.put(ScheduleDBHelper.KEY_ID, schoolCourseLocalId);
		values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
		values.put(ScheduleDBHelper.KEY_COURSE_PRE_REMINDER_TIME_VALUE, reminderBeforeTimeMillis);
		this.getDB().insertWithOnConflict(ScheduleDBHelper.TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private long getSchoolCourseReminderTimeRun(int schoolCourseLocalId) {
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME, new String[] { ScheduleDBHelper.KEY_COURSE_PRE_REMINDER_TIME_VALUE },
				userSelection(ScheduleDBHelper.KEY_ID + " = ?"), this.userSelectionArgs(Integer.toString(schoolCourseLocalId)), null, null, null);
		try {
			return cursor.moveToFirst() ? cursor.getLong(0) : -1L;
		}
		finally {
			cursor.close();
		}
	}

	/**
	 * Gives how long before each class of a school course its reminder goes off, -1 for no reminder
	 */
	public void getSchoolCourseReminderTime(final int schoolCourseLocalId, final CallbackNN<Long> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(Long.valueOf(ScheduleDatabase.this.getSchoolCourseReminderTimeRun(schoolCourseLocalId)));
			}
		});
	}

	/**
	 * @return the info of a school course with its current semester (the one whose period holds today, else its last one)
	 */
	@NonNull
	private SchoolCourseInfo createSchoolCourseInfoRun(@NonNull SchoolCourse course, @NonNull Map<Integer, UserCalendar> calendars) {
		long nowMillis = System.currentTimeMillis();
		UserCalendar semester = null;
		for (UserCalendar calendar : this.getSemestersListForSchoolCourseRun(course, calendars)) {
			if ((calendar.getActiveFromValueMillis() <= nowMillis) && (nowMillis <= calendar.getActiveUntilValueMillis())) {
				semester = calendar;
				break;
			}
			if ((semester == null) || (calendar.getActiveUntilValueMillis() > semester.getActiveUntilValueMillis())) {
				semester = calendar;
			}
		}
		return new SchoolCourseInfo(course, semester, this.getSchoolCourseReminderTimeRun(course.local_id));
	}

	/**
	 * Gives the info of a school course
	 * 
	 * @param schoolCourseId the local id or the web service id of the school course
	 */
	public void getSchoolCourseInfo(final int schoolCourseId, final Callback<SchoolCourseInfo> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				SchoolCourse course = ScheduleDatabase.this.getSchoolCourseRun(schoolCourseId);
				callback.result(course == null ? null : ScheduleDatabase.this.createSchoolCourseInfoRun(course, ScheduleDatabase.this.getAllCalendarsMapRun()));
			}
		});
	}

	/**
	 * @return the infos of all the school courses: one per semester the course has times in, one with no semester
	 *         for a course without times in a semester
	 */
	@NonNull
	public List<SchoolCourseInfo> getAllSchoolCourseInfosRun() {
		Map<Integer, UserCalendar> calendars = this.getAllCalendarsMapRun();
		List<SchoolCourseInfo> infos = new ArrayList<SchoolCourseInfo>();
		for (SchoolCourse course : this.getSchoolCourseListRun()) {
			long reminderTimeMillis = this.getSchoolCourseReminderTimeRun(course.local_id);
			List<UserCalendar> semesters = this.getSemestersListForSchoolCourseRun(course, calendars);
			if (semesters.isEmpty()) {
				infos.add(new SchoolCourseInfo(course, null, reminderTimeMillis));
			}
			for (UserCalendar semester : semesters) {
				infos.add(new SchoolCourseInfo(course, semester, reminderTimeMillis));
			}
		}
		return infos;
	}

	public void getCoursesList(final Callback<List<SchoolCourseInfo>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				callback.result(ScheduleDatabase.this.getAllSchoolCourseInfosRun());
			}
		});
	}

	/**
	 * Gives the school courses that have no time in a semester
	 */
	public void getTimelessCoursesList(final Callback<List<SchoolCourse>> callback) {
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				Map<Integer, UserCalendar> calendars = ScheduleDatabase.this.getAllCalendarsMapRun();
				List<SchoolCourse> courses = new ArrayList<SchoolCourse>();
				for (SchoolCourse course : ScheduleDatabase.this.getSchoolCourseListRun()) {
					if (ScheduleDatabase.this.getSemestersListForSchoolCourseRun(course, calendars).isEmpty()) {
						courses.add(course);
					}
				}
				callback.result(courses);
			}
		});
	}

	/* *****************************************
	 * School course times to sync
	 * *****************************************/

	private void writeSyncSCTRun(String table, @NonNull SchoolCourseTime sct) {
		ContentValues values = new ContentValues();
		values.put(ScheduleDBHelper.KEY_ID, sct.local_id);
		values.put(ScheduleDBHelper.KEY_USER_ID, this.dbContext.getUserId());
		values.put(ScheduleDBHelper.KEY_SCHOOL_COURSE_ID, sct.school_course_id);
		values.put(ScheduleDBHelper.KEY_JSON_OBJ_CONTENT, sct.toJSONString());
		this.getDB().insertWithOnConflict(table, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	private int deleteSyncSCTRun(String table, @NonNull SchoolCourseTime sct) {
		return this.getDB().delete(table, userSelection(ScheduleDBHelper.KEY_ID + " = ?"), this.userSelectionArgs(Integer.toString(sct.local_id)));
	}

	/**
	 * Adds school course times to add to and to remove from the web service. A time to remove that was waiting to be added
	 * (never synced) is simply not added anymore.
	 */
	public void addSyncSCTsRun(List<SchoolCourseTime> sctsToAdd, List<SchoolCourseTime> sctsToRemove) {
		for (SchoolCourseTime sct : sctsToRemove) {
			boolean wasWaitingToBeAdded = this.deleteSyncSCTRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, sct) > 0;
			if (!wasWaitingToBeAdded || (sct.id > 0)) {
				this.writeSyncSCTRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_REMOVE, sct);
			}
		}
		for (SchoolCourseTime sct : sctsToAdd) {
			this.writeSyncSCTRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, sct);
		}
	}

	public void removeSyncSCTsRun(List<SchoolCourseTime> sctsToAdd, List<SchoolCourseTime> sctsToRemove) {
		for (SchoolCourseTime sct : sctsToAdd) {
			this.deleteSyncSCTRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, sct);
		}
		for (SchoolCourseTime sct : sctsToRemove) {
			this.deleteSyncSCTRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_REMOVE, sct);
		}
	}

	@NonNull
	private List<SchoolCourseTime> getSyncSCTsRun(String table, int schoolCourseId) {
		return this.queryResourcesRun(SchoolCourseTime.class, table, ScheduleDBHelper.KEY_SCHOOL_COURSE_ID + " = ?", new String[] { Integer.toString(schoolCourseId) }, ScheduleDBHelper.KEY_ID);
	}

	/**
	 * @return the times of the school course waiting to be added to the web service
	 */
	@NonNull
	public List<SchoolCourseTime> getSyncAddSCTRun(int schoolCourseId) {
		return this.getSyncSCTsRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_ADD, schoolCourseId);
	}

	/**
	 * @return the times of the school course waiting to be removed from the web service
	 */
	@NonNull
	public List<SchoolCourseTime> getSyncRemoveSCTRun(int schoolCourseId) {
		return this.getSyncSCTsRun(ScheduleDBHelper.TABLE_SCT_TO_SYNC_REMOVE, schoolCourseId);
	}

	/* *****************************************
	 * Events of a day
	 * *****************************************/

	private static int getDayKey(@NonNull GregorianCalendar day) {
		return (day.get(Calendar.YEAR) * 10000) + (day.get(Calendar.MONTH) * 100) + day.get(Calendar.DAY_OF_MONTH);
	}

	private static long getNextDayStartMillis(@NonNull GregorianCalendar day) {
		GregorianCalendar nextDay = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH) + 1);
		return nextDay.getTimeInMillis();
	}

	private static boolean isUnchecked(@NonNull Set<String> uncheckedCalendarIds, @Nullable UserCalendar calendar) {
		return (calendar != null) && uncheckedCalendarIds.contains(Integer.toString(calendar.id));
	}

	/**
	 * Gives the events of a day: the classes, the user events and the events of the linked system calendars,
	 * without those of the unchecked calendars, sorted by start time
	 * 
	 * @param service the service
	 * @param sourceSystemCalendarIds the ids of the linked system calendars
	 * @param uncheckedCalendarIds the calendars not shown ("SYSTEM-" then the id for the system ones)
	 * @param day the day
	 * @param backgroundView the view the events are shown in: the result of an older request for the view is dropped
	 * @param callback receives the events: right away on the calling thread when they were already computed, otherwise from
	 * the database operation queue
	 */
	public void getUserEvents(final OLLService service, final Set<Long> sourceSystemCalendarIds, final Set<String> uncheckedCalendarIds, final Day day, final View backgroundView, final CallbackNN<List<ScheduledEventInfo>> callback) {
		List<ScheduledEventInfo> cached;
		synchronized (this.dayEventsCache) {
			cached = this.dayEventsCache.get(getDayKey(day.getGregorianCalendar()));
		}
		if (cached != null) {
			callback.result(new ArrayList<ScheduledEventInfo>(cached));
			return;
		}
		final Object request = this.registerViewRequest(backgroundView);
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				if (!ScheduleDatabase.this.isLastViewRequest(backgroundView, request)) {
					return;
				}
				callback.result(new ArrayList<ScheduledEventInfo>(ScheduleDatabase.this.getDayEventsRun(service, sourceSystemCalendarIds, uncheckedCalendarIds, day.getGregorianCalendar())));
			}
		});
	}

	/**
	 * Gives the number of events of a day (see {@link #getUserEvents(OLLService, Set, Set, Day, View, CallbackNN)})
	 */
	public void getUserEventsCount(final OLLService service, final Set<Long> sourceSystemCalendarIds, final Set<String> uncheckedCalendarIds, final GregorianCalendar day, final View backgroundView, final CallbackNN<Integer> callback) {
		final Object request = this.registerViewRequest(backgroundView);
		this.runOnDatabaseOperationQueue(new Runnable() {
			@Override
			public void run() {
				if (!ScheduleDatabase.this.isLastViewRequest(backgroundView, request)) {
					return;
				}
				callback.result(Integer.valueOf(ScheduleDatabase.this.getDayEventsRun(service, sourceSystemCalendarIds, uncheckedCalendarIds, day).size()));
			}
		});
	}

	@NonNull
	private Object registerViewRequest(@Nullable View view) {
		Object request = new Object();
		if (view != null) {
			synchronized (this.lastRequestByView) {
				this.lastRequestByView.put(view, request);
			}
		}
		return request;
	}

	private boolean isLastViewRequest(@Nullable View view, @NonNull Object request) {
		if (view == null) {
			return true;
		}
		synchronized (this.lastRequestByView) {
			return this.lastRequestByView.get(view) == request;
		}
	}

	@NonNull
	private List<ScheduledEventInfo> getDayEventsRun(@NonNull Context context, @NonNull Set<Long> sourceSystemCalendarIds, @NonNull Set<String> uncheckedCalendarIds, @NonNull GregorianCalendar day) {
		int dayKey = getDayKey(day);
		synchronized (this.dayEventsCache) {
			List<ScheduledEventInfo> cached = this.dayEventsCache.get(dayKey);
			if (cached != null) {
				return cached;
			}
		}

		GregorianCalendar dayStart = new GregorianCalendar(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
		long dayStartMillis = dayStart.getTimeInMillis();
		long dayEndMillis = getNextDayStartMillis(dayStart);
		int dayCode = UserEvent.getDayCodeFromGregorianCode(dayStart.get(Calendar.DAY_OF_WEEK));

		Map<Integer, UserCalendar> calendars = this.getAllCalendarsMapRun();
		List<ScheduledEventInfo> events = new ArrayList<ScheduledEventInfo>();
		this.addDayClassesRun(context, events, calendars, uncheckedCalendarIds, dayStartMillis, dayEndMillis, dayCode);
		this.addDayUserEventsRun(context, events, calendars, uncheckedCalendarIds, dayStartMillis, dayEndMillis, dayCode);
		addDaySystemEvents(context, events, sourceSystemCalendarIds, uncheckedCalendarIds, dayStartMillis, dayEndMillis);

		Collections.sort(events, new Comparator<ScheduledEventInfo>() {
			@Override
			public int compare(ScheduledEventInfo lhs, ScheduledEventInfo rhs) {
				return Long.valueOf(lhs.eventStartTimeMillis).compareTo(rhs.eventStartTimeMillis);
			}
		});

		synchronized (this.dayEventsCache) {
			this.dayEventsCache.put(dayKey, events);
		}
		return events;
	}

	/**
	 * Adds the classes of the day: the school course times of that day of week in the period of their semester
	 */
	private void addDayClassesRun(Context context, List<ScheduledEventInfo> events, Map<Integer, UserCalendar> calendars, Set<String> uncheckedCalendarIds, long dayStartMillis, long dayEndMillis, int dayCode) {
		for (SchoolCourse course : this.getSchoolCourseListRun()) {
			long reminderTimeMillis = -2;
			for (SchoolCourseTime sct : course.time_info) {
				if ((sct.day_of_week != dayCode) || (sct.calendar_id == null)) {
					continue;
				}
				UserCalendar semester = calendars.get(sct.calendar_id);
				if ((semester == null) || isUnchecked(uncheckedCalendarIds, semester)) {
					continue;
				}
				long activeFrom = (sct.active_from != -1) ? sct.active_from : semester.active_from;
				long activeUntil = (sct.active_until != -1) ? sct.active_until : semester.active_until;
				if (((activeFrom != -1) && (dayEndMillis <= activeFrom * 1000L)) || ((activeUntil != -1) && (dayStartMillis > activeUntil * 1000L))) {
					continue;
				}
				if (reminderTimeMillis == -2) {
					reminderTimeMillis = this.getSchoolCourseReminderTimeRun(course.local_id);
				}
				ScheduledEventInfo info = new ScheduledEventInfo(
						ScheduledEventInfo.EVENT_INFO_TYPE_SCHOOL_COURSE,
						UserEvent.UserEventType.COURSE_RELATED,
						semester.local_id,
						course.local_id,
						course.course_code,
						course.course_name,
						sct.location,
						sct.latitude,
						sct.longitude,
						null,
						sct.local_id,
						OLLAndroidUtils.getUserCalendarColor(context, semester),
						false,
						dayStartMillis + (sct.start_time * 1000L),
						dayStartMillis + (sct.end_time * 1000L),
						new SchoolCourseInfo(course, semester, reminderTimeMillis));
				info.associatedUserCalendar = semester;
				events.add(info);
			}
		}
	}

	/**
	 * Adds the user events of the day: those taking place during the day, and the occurrences of the recurring ones
	 */
	private void addDayUserEventsRun(Context context, List<ScheduledEventInfo> events, Map<Integer, UserCalendar> calendars, Set<String> uncheckedCalendarIds, long dayStartMillis, long dayEndMillis, int dayCode) {
		String dayStart = Long.toString(dayStartMillis / 1000L);
		String dayEnd = Long.toString(dayEndMillis / 1000L);

		//the events of the day, and the recurring events whose recurrence covers the day
		List<UserEvent> dayEvents = this.queryUserEventsRun(
				ScheduleDBHelper.KEY_START_DATE + " < ? AND (" + ScheduleDBHelper.KEY_END_DATE + " > ? OR " + ScheduleDBHelper.KEY_START_DATE + " >= ?)",
				new String[] { dayEnd, dayStart, dayStart });

		//the occurrences of the recurring events on that day of week
		Map<Integer, List<long[]>> occurrencesByEventId = new HashMap<Integer, List<long[]>>();
		Cursor cursor = this.getDB().query(ScheduleDBHelper.TABLE_RECURING_TIME_INFO,
				new String[] { ScheduleDBHelper.KEY_EVENT_ID, ScheduleDBHelper.KEY_START_TIME, ScheduleDBHelper.KEY_END_TIME },
				userSelection(ScheduleDBHelper.KEY_DAY_OF_WEEK + " = ?"), this.userSelectionArgs(Integer.toString(dayCode)), null, null, null);
		try {
			while (cursor.moveToNext()) {
				List<long[]> occurrences = occurrencesByEventId.get(cursor.getInt(0));
				if (occurrences == null) {
					occurrences = new ArrayList<long[]>();
					occurrencesByEventId.put(cursor.getInt(0), occurrences);
				}
				occurrences.add(new long[] { cursor.getLong(1), cursor.getLong(2) });
			}
		}
		finally {
			cursor.close();
		}

		for (UserEvent event : dayEvents) {
			UserCalendar calendar = calendars.get(event.calendar_id);
			if (isUnchecked(uncheckedCalendarIds, calendar)) {
				continue;
			}
			int color = (calendar == null) ? ScheduledEventInfo.USER_EVENT_COLOR : OLLAndroidUtils.getUserCalendarColor(context, calendar);
			int courseId = (event.type == UserEvent.UserEventType.SCHOOL_COURSE_EXAM) ? event.ref_id : event.extra_id;
			SchoolCourse course = ((courseId == 0) || (event.type == UserEvent.UserEventType.CAMPUS_EVENT)) ? null : this.getSchoolCourseRun(courseId);
			SchoolCourseInfo courseInfo = (course == null) ? null : this.createSchoolCourseInfoRun(course, calendars);

			if (!event.is_recurring) {
				ScheduledEventInfo info = new ScheduledEventInfo(event);
				info.color = color;
				info.associatedUserCalendar = calendar;
				info.associatedSchoolCourseInfo = courseInfo;
				events.add(info);
				continue;
			}

			List<long[]> occurrences = occurrencesByEventId.get(event.local_id);
			if ((occurrences == null) || (dayStartMillis < dayStartOf(event.start * 1000L))) {
				continue;
			}
			for (long[] occurrence : occurrences) {
				ScheduledEventInfo info = new ScheduledEventInfo(
						ScheduledEventInfo.EVENT_INFO_TYPE_USER_EVENT,
						event.type,
						event.calendar_id,
						event.local_id,
						event.title,
						event.description,
						event.location,
						event.latitude,
						event.longitude,
						event.extra_status,
						event.extra_id,
						color,
						event.is_all_day,
						dayStartMillis + (occurrence[0] * 1000L),
						dayStartMillis + (occurrence[1] * 1000L),
						courseInfo);
				info.associatedUserCalendar = calendar;
				events.add(info);
			}
		}
	}

	private static long dayStartOf(long timeMillis) {
		GregorianCalendar calendar = new GregorianCalendar();
		calendar.setTimeInMillis(timeMillis);
		return new GregorianCalendar(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).getTimeInMillis();
	}

	/**
	 * Adds the events of the day of the linked system calendars (needs the calendar permission)
	 */
	private static void addDaySystemEvents(Context context, List<ScheduledEventInfo> events, Set<Long> sourceSystemCalendarIds, Set<String> uncheckedCalendarIds, long dayStartMillis, long dayEndMillis) {
		StringBuilder calendarIds = new StringBuilder();
		for (Long systemCalendarId : sourceSystemCalendarIds) {
			if (uncheckedCalendarIds.contains("SYSTEM-" + systemCalendarId)) {
				continue;
			}
			calendarIds.append(calendarIds.length() == 0 ? "" : ",").append(systemCalendarId.longValue());
		}
		if (calendarIds.length() == 0) {
			return;
		}

		try {
			Map<Long, Integer> calendarColors = new HashMap<Long, Integer>();
			for (SystemCalendarInfo systemCalendar : AndroidUtils.getSystemCalendarsList(context, false)) {
				calendarColors.put(systemCalendar.calendarId, systemCalendar.color);
			}

			String selection = SystemEventInfo.EventColumns.CALENDAR_ID + " IN (" + calendarIds + ") AND "
					+ SystemEventInfo.EventColumns.DTSTART + " < " + dayEndMillis + " AND ("
					+ SystemEventInfo.EventColumns.DTEND + " > " + dayStartMillis + " OR " + SystemEventInfo.EventColumns.DTSTART + " >= " + dayStartMillis + ")";
			Cursor cursor = SystemEventInfo.createCursorForSystemEventInfo(context, selection);
			if (cursor == null) {
				return;
			}
			try {
				int locationIndex = cursor.getColumnIndex(SystemEventInfo.EventColumns.EVENT_LOCATION);
				int colorIndex = cursor.getColumnIndex(SystemEventInfo.EventColumns.EVENT_COLOR);
				while (cursor.moveToNext()) {
					SystemEventInfo systemEvent = SystemEventInfo.createFromCursor(cursor);
					int color = (colorIndex < 0) ? 0 : cursor.getInt(colorIndex);
					if (color == 0) {
						Integer calendarColor = calendarColors.get(systemEvent.calendarId);
						color = (calendarColor == null || calendarColor.intValue() == 0) ? ScheduledEventInfo.USER_EVENT_COLOR : calendarColor.intValue();
					}
					long endMillis = Math.max(systemEvent.dtstart, systemEvent.dtend);
					events.add(new ScheduledEventInfo(
							ScheduledEventInfo.EVENT_INFO_TYPE_SYSTEM_CAL_EVENT,
							UserEvent.UserEventType.DEFAULT,
							(int) systemEvent.calendarId,
							systemEvent.id,
							systemEvent.title,
							systemEvent.description,
							(locationIndex < 0) ? null : cursor.getString(locationIndex),
							0,
							0,
							null,
							0,
							color,
							systemEvent.allDay != 0,
							systemEvent.dtstart,
							endMillis,
							null));
				}
			}
			finally {
				cursor.close();
			}
		}
		catch (SecurityException e) {
			OLLLogsManager.logPrintln(OLLLogsManager.LogCategory.SCHEDULE_DB, "No permission to read the system calendars", true);
		}
	}
}
