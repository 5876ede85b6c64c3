package com.dravizo.controller.service;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateMerge;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureCalendarDelete;
import com.dravizo.controller.service.schedule.sync.SyncProcedureSchoolCourseCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventCreateModify;
import com.dravizo.controller.service.schedule.sync.SyncProcedureUserEventDelete;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.studentlifemobileapi.SLMAPICallBack;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Utils;
import com.dravizo.utils.queue.RunnableQueue;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * Syncs the local schedule with the web service, one sync at a time in its own queue:
 * the up sync sends the local changes (the sync procedures of the calendars, school courses and user events marked
 * as pending), the full sync does an up sync then brings the calendars, their user events and the school courses of the
 * web service into the local schedule (resources with local changes waiting to be sent are left as they are).
 */
public class ScheduleSyncManager extends AbstractOLLServiceManager {

	/**
	 * Resource types as passed to the database's sync status queries.
	 */
	private static final int RESOURCE_TYPE_CALENDAR = 0;
	private static final int RESOURCE_TYPE_USER_EVENT = 1;
	private static final int RESOURCE_TYPE_SCHOOL_COURSE = 2;

	/**
	 * The sync status a procedure gives the resource it syncs (left behind if the app stopped meanwhile)
	 */
	private static final int SYNC_STATUS_SYNCING = 4;

	/**
	 * One queue, so two syncs never run at the same time.
	 */
	private final RunnableQueue syncQueue = new RunnableQueue("OLLService - schedule sync");

	private final Object stateMutex = new Object();
	private int syncingStatus = ScheduleManager.SYNCING_STATUS_DONE;
	/**
	 * A flag is true while a runnable for that sync is posted and not yet started. Later requests
	 * are merged into it.
	 */
	private boolean upSyncQueued = false;
	private boolean fullSyncQueued = false;

	ScheduleSyncManager(OLLService service) {
		super(service);
	}

	/**
	 * @return the current sync status of the schedule (see ScheduleManager.SYNCING_STATUS_*)
	 */
	public int getSyncingStatus() {
		synchronized (this.stateMutex) {
			return this.syncingStatus;
		}
	}

	private void setSyncingStatus(int syncingStatus) {
		synchronized (this.stateMutex) {
			if (this.syncingStatus == syncingStatus) {
				return;
			}
			this.syncingStatus = syncingStatus;
		}
		// Listeners are told outside the mutex, and only when the status really changed.
		this.service.scheduleManager.notifySyncingStatusChanged();
	}

	@Override
	void onCreate() {
		//the syncs start when the activity is set
	}

	@Override
	void onUserLogout() {
		synchronized (this.stateMutex) {
			// Clearing the flags makes runnables already posted return without syncing.
			this.upSyncQueued = false;
			this.fullSyncQueued = false;
		}
		this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_DONE);
	}

	/**
	 * Sends the local changes of the schedule to the web service
	 */
	public void startUpSync() {
		synchronized (this.stateMutex) {
			// An up sync is not posted while a full sync waits, since the full sync starts with an
			// up sync.
			if (this.upSyncQueued || this.fullSyncQueued) {
				return;
			}
			this.upSyncQueued = true;
		}
		this.syncQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				synchronized (ScheduleSyncManager.this.stateMutex) {
					// The flag is cleared when the run starts, not when it was posted. A request
					// made during this sync therefore posts a new one.
					if (!ScheduleSyncManager.this.upSyncQueued) {
						return;
					}
					ScheduleSyncManager.this.upSyncQueued = false;
				}
				ScheduleSyncManager.this.syncRun(false);
			}
		});
	}

	/**
	 * Sends the local changes of the schedule to the web service, then brings the schedule of the web service
	 * into the local schedule
	 */
	public void startFullSync() {
		synchronized (this.stateMutex) {
			if (this.fullSyncQueued) {
				return;
			}
			this.fullSyncQueued = true;
		}
		this.syncQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				synchronized (ScheduleSyncManager.this.stateMutex) {
					if (!ScheduleSyncManager.this.fullSyncQueued) {
						return;
					}
					ScheduleSyncManager.this.fullSyncQueued = false;
				}
				ScheduleSyncManager.this.syncRun(true);
			}
		});
	}

	/**
	 * A user connecting (state 1, e.g. his saved session renewed at a start) counts: the sync's requests wait for the connection
	 */
	private boolean isUserConnected() {
		return (this.service.sessionManager.getConnectionState() != SLMAPICallBack.ConnectionState.NOT_CONNECTED) && (this.service.sessionManager.getCurrentUser() != null);
	}

	private ScheduleDatabase getDataBase() {
		return this.service.scheduleManager.dataBase;
	}

	/**
	 * Runs a task on the database operation queue and waits for its result
	 */
	private <T> T runOnDatabaseQueueAndWait(Callable<T> task) throws Exception {
		FutureTask<T> futureTask = new FutureTask<T>(task);
		this.getDataBase().runOnDatabaseOperationQueue(futureTask);
		// get() blocks the sync queue's thread until the database queue has run the task. A task
		// failure comes back as an ExecutionException.
		return futureTask.get();
	}

	private void syncRun(boolean fullSync) {
		// Without a user, the request is dropped and the status is left as it is.
		if (!this.isUserConnected()) {
			return;
		}
		try {
			this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_UP_SYNC);
			boolean upSyncDone = this.upSyncRun();

			// Checked again because the user may have logged out during the up sync.
			if (fullSync && this.isUserConnected()) {
				this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_DOWN_SYNC);
				this.downSyncRun();
			}

			// DONE only when the up sync sent everything. Otherwise PENDING, even after a down
			// sync that succeeded.
			this.setSyncingStatus(upSyncDone ? ScheduleManager.SYNCING_STATUS_DONE : ScheduleManager.SYNCING_STATUS_PENDING);
		}
		catch (Throwable t) {
			// Any failure, errors included, leaves the status PENDING.
			OLLLogsManager.logPrintln(LogCategory.SCHEDULE_SYNC, "Schedule sync failed: " + t, true);
			this.setSyncingStatus(ScheduleManager.SYNCING_STATUS_PENDING);
		}
		// The cache is cleared after every run, whether it failed or not.
		this.getDataBase().invalidateCache();
	}


	/* *****************************************
	 * Up sync
	 * *****************************************/

	/**
	 * @return the ids of the resources of the type having one of the sync statuses
	 */
	private List<Integer> getResourceIdsWithSyncStatus(final int resourceType, final int... syncStatuses) throws Exception {
		return this.runOnDatabaseQueueAndWait(new Callable<List<Integer>>() {
			@Override
			public List<Integer> call() {
				List<Integer> ids = new ArrayList<Integer>();
				// Ids are gathered status by status in the order the statuses are given.
				for (int syncStatus : syncStatuses) {
					ids.addAll(ScheduleSyncManager.this.getDataBase().getResourceIdsWithSyncStatusRun(resourceType, syncStatus));
				}
				return ids;
			}
		});
	}

	/**
	 * Runs the sync procedures of the pending resources: calendars first (the other resources refer to them),
	 * then school courses and user events
	 * 
	 * @return true if nothing is left to sync
	 */
	private boolean upSyncRun() throws Exception {
		ScheduleDatabase dataBase = this.getDataBase();

		// Resources left in the syncing status by a run that stopped part way are sent again with
		// the same procedure. Calendars go first.
		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_CALENDAR, ScheduleManager.SYNCING_STATUS_PENDING, ScheduleManager.SYNCING_STATUS_UP_SYNC, SYNC_STATUS_SYNCING)) {
			// The first failing procedure stops the up sync. The resources not reached wait for
			// the next sync.
			if (!new SyncProcedureCalendarCreateModify(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}
		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_CALENDAR, ScheduleManager.SYNCING_STATUS_DOWN_SYNC)) {
			//created locally, to be merged with the same calendar of the web service if there is one
			if (!new SyncProcedureCalendarCreateMerge(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}
		// Deletions come after creations and changes.
		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_CALENDAR, ScheduleDatabase.SYNC_STATUS_PENDING_DELETE)) {
			if (!new SyncProcedureCalendarDelete(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}

		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_SCHOOL_COURSE, ScheduleManager.SYNCING_STATUS_PENDING, ScheduleManager.SYNCING_STATUS_UP_SYNC, SYNC_STATUS_SYNCING)) {
			if (!new SyncProcedureSchoolCourseCreateModify(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}

		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_USER_EVENT, ScheduleManager.SYNCING_STATUS_PENDING, ScheduleManager.SYNCING_STATUS_UP_SYNC, SYNC_STATUS_SYNCING)) {
			if (!new SyncProcedureUserEventCreateModify(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}
		for (Integer id : this.getResourceIdsWithSyncStatus(RESOURCE_TYPE_USER_EVENT, ScheduleDatabase.SYNC_STATUS_PENDING_DELETE)) {
			if (!new SyncProcedureUserEventDelete(this.service.wsAPIBridge, dataBase, id).execAndWait()) {
				return false;
			}
		}

		return true;
	}


	/* *****************************************
	 * Down sync
	 * *****************************************/

	private void downSyncRun() throws Exception {
		//calendars
		final ResourcesListResource<UserCalendar>[] calendars = new ResourcesListResource[1];
		// The callback stores the result in an array so the anonymous class can set it. A null
		// result means the request gave no list.
		GetRequestCallBack<ResourcesListResource<UserCalendar>> calendarsCallback = new GetRequestCallBack<ResourcesListResource<UserCalendar>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserCalendar> result) {
				calendars[0] = result;
			}
		};
		this.service.scheduleManager.getAllCalendarsListFromWS(calendarsCallback);
		calendarsCallback.waitForRequestCompletion();
		// Without the calendar list, the whole down sync stops: events, school courses and custom
		// course times are left untouched.
		if (calendars[0] == null) {
			return;
		}
		final List<UserCalendar> wsCalendars = calendars[0].resourcesList;
		// Calendars are written before the events that belong to them.
		this.runOnDatabaseQueueAndWait(new Callable<Void>() {
			@Override
			public Void call() {
				ScheduleSyncManager.this.updateDBCalendarsRun(wsCalendars);
				return null;
			}
		});

		//their user events
		for (UserCalendar calendar : wsCalendars) {
			// Events are fetched for every calendar of the web service, including those skipped
			// for local changes.
			this.updateDBUserEventsFromWSRun(calendar.id);
		}

		//school courses
		final ResourcesListResource<SchoolCourse>[] courses = new ResourcesListResource[1];
		GetRequestCallBack<ResourcesListResource<SchoolCourse>> coursesCallback = new GetRequestCallBack<ResourcesListResource<SchoolCourse>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<SchoolCourse> result) {
				courses[0] = result;
			}
		};
		this.service.wsAPIBridge.getCurrentUserSchoolCourses(coursesCallback);
		coursesCallback.waitForRequestCompletion();
		// A missing course list skips only the courses. The step after it still runs.
		if (courses[0] != null) {
			final List<SchoolCourse> wsCourses = courses[0].resourcesList;
			this.runOnDatabaseQueueAndWait(new Callable<Void>() {
				@Override
				public Void call() {
					// Courses the web service removed go before the others are added or updated.
					ScheduleSyncManager.this.service.scheduleManager.removeRemotelyRemovedSchoolCourses(wsCourses);
					ScheduleSyncManager.this.updateDBSchoolCoursesRun(wsCourses);
					return null;
				}
			});
		}

		//when an academic account gives the courses, the course times the user set are not used anymore
		if (!this.service.scheduleManager.isCustomCourseTimesEnabled()) {
			this.service.scheduleManager.removeAllCustomSchoolCourseTimes();
		}
	}

	/**
	 * Brings the calendars of the web service into the local schedule (those with local changes waiting to be sent
	 * aside), and removes those the web service does not have anymore
	 */
	private void updateDBCalendarsRun(@NonNull List<UserCalendar> wsCalendars) {
		ScheduleDatabase dataBase = this.getDataBase();
		Set<Integer> wsIds = new HashSet<Integer>();
		for (UserCalendar wsCalendar : wsCalendars) {
			wsIds.add(wsCalendar.id);
			UserCalendar localCalendar = dataBase.getUserCalendarByWSIDRun(wsCalendar.id);
			if (localCalendar != null) {
				// A calendar with local changes not yet sent keeps its local version. The web one
				// is ignored this time.
				if (dataBase.getSyncStatusRun(RESOURCE_TYPE_CALENDAR, localCalendar.local_id) != ScheduleManager.SYNCING_STATUS_DONE) {
					continue;
				}
				//the local id and the color chosen on the device stay
				wsCalendar.local_id = localCalendar.local_id;
				// An empty local color keeps the web service's color.
				if (!Utils.isStringNullOrEmpty(localCalendar.color)) {
					wsCalendar.color = localCalendar.color;
				}
			}
			dataBase.addOrUpdateUserCalendarRun(wsCalendar);
		}

		for (UserCalendar localCalendar : dataBase.getAllCalendarsListRun()) {
			// Only calendars with a positive web service id can be removed here. Calendars not yet
			// sent, or with local changes, stay.
			if ((localCalendar.id > 0) && !wsIds.contains(localCalendar.id)
					&& (dataBase.getSyncStatusRun(RESOURCE_TYPE_CALENDAR, localCalendar.local_id) == ScheduleManager.SYNCING_STATUS_DONE)) {
				dataBase.removeUserCalendarRun(localCalendar.local_id, false);
			}
		}
	}

	/**
	 * Brings the school courses of the web service into the local schedule (those with local changes waiting to be sent aside)
	 */
	private void updateDBSchoolCoursesRun(@NonNull List<SchoolCourse> wsCourses) {
		ScheduleDatabase dataBase = this.getDataBase();
		for (SchoolCourse wsCourse : wsCourses) {
			SchoolCourse localCourse = dataBase.getSchoolCourseRun(wsCourse.id);
			if (localCourse != null) {
				if (dataBase.getSyncStatusRun(RESOURCE_TYPE_SCHOOL_COURSE, localCourse.local_id) != ScheduleManager.SYNCING_STATUS_DONE) {
					continue;
				}
				wsCourse.local_id = localCourse.local_id;
				//the course times keep their local ids
				for (SchoolCourseTime wsTime : wsCourse.time_info) {
					for (SchoolCourseTime localTime : localCourse.time_info) {
						// Local times with id 0 never match, so a time not yet on the web service
						// passes on no local id.
						if ((localTime.id != 0) && (localTime.id == wsTime.id)) {
							wsTime.local_id = localTime.local_id;
						}
					}
				}
			}
			dataBase.addOrUpdateSchoolCourseRun(wsCourse);
		}
	}

	/**
	 * Brings the user events of a calendar of the web service into the local schedule (blocking)
	 * 
	 * @param calendarId the web service id of the calendar
	 */
	public void updateDBUserEventsFromWSRun(int calendarId) {
		final ResourcesListResource<UserEvent>[] events = new ResourcesListResource[1];
		GetRequestCallBack<ResourcesListResource<UserEvent>> callback = new GetRequestCallBack<ResourcesListResource<UserEvent>>() {
			@Override
			protected void requestResult(@Nullable ResourcesListResource<UserEvent> result) {
				events[0] = result;
			}
		};
		// Blocks the calling thread until the request completes.
		this.service.wsAPIBridge.getAllUserEventsForCalendarId(this.service.sessionManager.getSchoolIdToUseForNSRequest(), calendarId, callback);
		callback.waitForRequestCompletion();

		if (events[0] != null) {
			this.service.scheduleManager.addOrUpdateUserEventsIfNotWaitingForUpSync(calendarId, events[0].resourcesList);
		}
	}
}
