/*
 * Records app navigation events in a local SQLite table and uploads them to the web service in
 * single-user batches, tagged with a device identifier that is first created or updated there.
 * onCreate opens the database and the quota preferences, then starts a background queue that calls
 * obtainIdentifierId once and loopRun forever. Each loopRun pass waits up to 30 s or until
 * triggerEventsSend notifies it, then waits for the network, syncs the school and persona onto the
 * identifier, and sends batches until one sends nothing. recordNewAppEvent inserts rows through
 * the service queue. A persisted daily quota stops uploads off Wi‑Fi, and a lazily built Google
 * Analytics tracker reports uncaught exceptions.
 */
package com.dravizo.controller.service;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.DateFormatUtils;
import com.dravizo.androidutils.pref.IntegerPrefFilePropertie;
import com.dravizo.androidutils.pref.LongPrefFilePropertie;
import com.dravizo.controller.OLLController;
import com.dravizo.controller.mainactivity.MainActivity;
import com.dravizo.controller.service.analytics.AnalyticsEvent;
import com.dravizo.controller.service.analytics.OLLAAppAction;
import com.dravizo.controller.service.analytics.OLLAAppContext;
import com.dravizo.controller.service.analytics.OLLABackgroundEvent;
import com.dravizo.controller.service.analytics.OLLADBHelper;
import com.dravizo.controller.service.session.listener.OLLSessionManagerAdapter;
import com.dravizo.logs.OLLLogsManager;
import com.dravizo.logs.OLLLogsManager.LogCategory;
import com.dravizo.model.SchoolInfoSubModel;
import com.dravizo.model.listener.OLLModelAdapter;
import com.dravizo.studentlifemobileapi.resource.AppEvent;
import com.dravizo.studentlifemobileapi.resource.DeviceIdentifier;
import com.dravizo.studentlifemobileapi.resource.PlainTextResource;
import com.dravizo.studentlifemobileapi.resource.request.edit.post.callback.PostRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.utils.Utils;
import com.dravizo.utils.app.controller.service.analytics.IAnalyticsAppScreen;
import com.dravizo.utils.queue.RunnableQueue;

import java.io.File;
import java.lang.Thread.UncaughtExceptionHandler;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

/**
 * Custom analytics
 */
public class AnalyticsManager extends AbstractOLLServiceManager {


	/**
	 * Shared preferences file for the identifier id, school and persona ids, last sent OS version,
	 * quota state and termination status.
	 */
	private static final String PREF_FILE_NAME = "AnalyticsInfo";

	private static final String DB_DIR_NAME = "analytics";
	private static final String DB_FILE_NAME = "analytics.db";

	/**
	 * Upper bound on rows read per batch. A batch can hold fewer, because reading stops at the
	 * first row that belongs to another user.
	 */
	private static final int APP_EVENT_BATCH_SIZE_LIMIT = 500;

	/**
	 * Field initializers run after the superclass constructor, so this.service is already set
	 * here. The database file is placed inside this directory in onCreate.
	 */
	private final String dbDirPath = this.service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;
	/**
	 * Created in onCreate. Every insert, query and delete below relies on onCreate having run
	 * first.
	 */
	private OLLADBHelper analyticsDB;

	/**
	 * Epoch millis at which the current quota window ends. The default 0 is always in the past, so
	 * the first check opens a fresh window.
	 */
	@NonNull
	private LongPrefFilePropertie nextPeriodStartMillis;
	/**
	 * Events sent off Wi‑Fi in the current window, persisted so a restart keeps the count.
	 */
	@NonNull
	private IntegerPrefFilePropertie currentQuota;

	/**
	 * 24 * 3600 * 1000 = 86,400,000 ms, which still fits in int arithmetic before widening to
	 * long.
	 */
	private static final long QUOTA_PERIOD_DURATION_MILLIS = 24 * 3600 * 1000;//1 day
	/**
	 * Sending is blocked only once the count is strictly above this. Whole batches are added at a
	 * time, so the count can pass it: 15,900 plus a 500-event batch gives 16,400 before the next
	 * check blocks.
	 */
	private static final int MAX_EVENTS_QUOTA = 16000;

	/**
	 * Only the user-change listener is set up here. The database and quota preferences are created
	 * later, in onCreate.
	 */
	public AnalyticsManager(@NonNull OLLService service) {
		super(service);
		this.service.sessionManager.addSessionManagerListener(new OLLSessionManagerAdapter() {
			@Override
			public void currentUserChanged() {
				AmplitudeAnalyticsManager.setCurrentUser(AnalyticsManager.this.service.sessionManager.getCurrentUser());
			}
		});
	}

	/**
	 * Check for quota and set both next quota period start and current quota if needed
	 * 
	 * @return false if the events quota is exceeded and events must not be sent
	 */
	private boolean checkForQuota() {
		long currentTime = System.currentTimeMillis();
		long periodStartTime = this.nextPeriodStartMillis.getValue();

		// A window is renewed only after its end has passed, and the new one runs 24 h from now
		// rather than from the old end. With an end of 10:00 and a check at 15:00, the next end is
		// 15:00 the following day.
		if (currentTime < periodStartTime) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Next quota period is in the future: " + DateFormatUtils.LOG_DATE_FORMAT.format(new Date(periodStartTime)));
		}
		else {
			this.currentQuota.setValue(0);
			this.nextPeriodStartMillis.setValue(currentTime + AnalyticsManager.QUOTA_PERIOD_DURATION_MILLIS);
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Next quota period start was in the past (" + DateFormatUtils.LOG_DATE_FORMAT.format(new Date(periodStartTime)) + "). The current quota was reset to 0. Updated next quota period start to " + DateFormatUtils.LOG_DATE_FORMAT.format(new Date(this.nextPeriodStartMillis.getValue())));
		}

		// On Wi‑Fi the limit is skipped entirely. performEventsSend also leaves the counter
		// unchanged while Wi‑Fi is connected.
		boolean ignoreQuota = AndroidUtils.isWifiConnectionConnected(this.service);
		if (ignoreQuota) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI connected, ignoring quota: " + this.currentQuota.getValue() + '/' + AnalyticsManager.MAX_EVENTS_QUOTA);
		}
		else if (this.currentQuota.getValue() > AnalyticsManager.MAX_EVENTS_QUOTA) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Events quota exceeded: " + this.currentQuota.getValue() + '/' + AnalyticsManager.MAX_EVENTS_QUOTA + ", waiting for next quota period");
			return false;
		}
		else {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Current events quota: " + this.currentQuota.getValue() + '/' + AnalyticsManager.MAX_EVENTS_QUOTA);
		}
		return true;
	}

	/**
	 * Polling interval for waitNetworkAvailable, which has no upper bound on total waiting.
	 */
	private static final long NETWORK_DOWN_RETRY_COOLDOWN = 10 * 1000;
	/**
	 * Longest loopRun waits before trying to send. triggerEventsSend can cut the wait short.
	 */
	private static final long WRITE_LOG_TO_WS_INTERVAL_MILLIS = 30 * 1000;
	/**
	 * Pause between failed create or update requests for the device identifier.
	 */
	private static final long OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS = 30 * 1000;

	private static final String KEY_DEVICE_IDENTIFIER_ID = "DeviceIdentifierId";
	/**
	 * 0 means no identifier yet. obtainIdentifierIdCreate keeps retrying until the server supplies
	 * a nonzero id.
	 */
	private int deviceIdentifierId;

	private static final String KEY_QUOTA = "currentQuota";
	private static final String KEY_QUOTA_PERIOD_START_EPOCH_MILLIS = "nextQuotaPeriodStartEpochMillis";
	private static final String KEY_CURRENT_SCHOOL_PERSONA_ID = "currentSchoolPersonaId";
	@Nullable
	private Integer currentSchoolId = null;
	/**
	 * Last persona id confirmed on the server. 0 stands for no selected persona.
	 */
	private int currentSchoolPersonaId = 0;
	private static final String KEY_CURRENT_SCHOOL_ID = "currentSchoolId";

	private static final String KEY_LAST_SENT_OS_VER = "lastSentOSVer";

	private static final String KEY_TERMINATION_STATUS = "terminationStatus";

	private static final boolean GOOGLE_ANALYTICS_ENABLED = true;
	/**
	 * Process-wide tracker, created once by getGoogleAnalyticsTracker and shared by every caller.
	 */
	private static Tracker GOOGLE_ANALYTICS_TRACKER;

	@Nullable
	private static Tracker getGoogleAnalyticsTracker(@Nullable final Context _context) {
		// The outer null test avoids locking once the tracker exists. The inner test keeps two
		// racing threads from creating two trackers or wrapping the exception handler twice. A
		// null context with no tracker yet returns null.
		if ((AnalyticsManager.GOOGLE_ANALYTICS_TRACKER == null) && (_context != null)) {
			synchronized (AnalyticsManager.class) {
				if (AnalyticsManager.GOOGLE_ANALYTICS_TRACKER == null) {
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER = GoogleAnalytics.getInstance(_context).newTracker("UA-00000000-0");
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER.b(AnalyticsManager.GOOGLE_ANALYTICS_ENABLED);
					AnalyticsManager.GOOGLE_ANALYTICS_TRACKER.a(true);

					// The previous handler is captured so the new one can report the crash and
					// then hand it on. Without the chained call, the process's normal crash
					// handling would be skipped.
					final UncaughtExceptionHandler defaultUncaughtExceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
					Thread.setDefaultUncaughtExceptionHandler(new UncaughtExceptionHandler() {
						@Override
						public void uncaughtException(Thread thread, Throwable e) {
							AnalyticsManager.logExceptionWithGA(_context, thread, e);//NOPMD

							defaultUncaughtExceptionHandler.uncaughtException(thread, e);
						}
					});
				}
				return AnalyticsManager.GOOGLE_ANALYTICS_TRACKER;
			}
		}
		return AnalyticsManager.GOOGLE_ANALYTICS_TRACKER;
	}

	/**
	 * Exception to forward to the Google Analytics API, instead of logging custom events.
	 * 
	 * @param _context
	 * @param thread
	 * @param e
	 */
	private static void logExceptionWithGA(@Nullable final Context _context, final Thread thread, final Throwable e) {
		// The thread and exception are condensed into one description string, which becomes the
		// only text of the hit.
		String description = Utils.getExceptionShortDescriptionString(thread, e);
		Tracker tracker = AnalyticsManager.getGoogleAnalyticsTracker(_context);
		if (tracker != null) {
			HitBuilders.ExceptionBuilder eventBuilder = new HitBuilders.ExceptionBuilder();
			eventBuilder.setDescription(description);
			// Marked non-fatal even when this is called from the uncaught-exception handler just
			// before the crash continues.
			eventBuilder.setFatal(false);

			tracker.send(eventBuilder.build());
		}
	}

	/**
	 * Exception to forward to the Google Analytics API, instead of logging custom events.
	 * 
	 * @param _context
	 * @param e
	 */
	public static void logExceptionWithGA(@Nullable final Context _context, final Throwable e) {
		AnalyticsManager.logExceptionWithGA(_context, Thread.currentThread(), e);
	}


	/**
	 * Monitor shared by loopRun's timed wait and triggerEventsSend's notifyAll.
	 */
	private final Object loopRunWaitObject = new Object();

	private void loopRun() {
		// See if we should wait
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Waiting " + WRITE_LOG_TO_WS_INTERVAL_MILLIS + "ms or main activity background");
		synchronized (this.loopRunWaitObject) {
			// Returns after 30 s or as soon as notified. Object.wait requires holding the monitor,
			// hence the synchronized block.
			Utils.waitOnObject(this.loopRunWaitObject, WRITE_LOG_TO_WS_INTERVAL_MILLIS);
		}

		waitNetworkAvailable();

		// Events are sent only after the identifier reflects the current school and persona. If
		// that sync fails, this pass sends nothing and the next pass retries after the wait.
		if (!performUpdateSchoolPersona()) {
			return;
		}

		// Drains the table one batch after another. It stops when a call returns 0: the table is
		// empty, a network error occurred, or the quota was exceeded.
		while (performEventsSend() > 0) {
			//nothing to do
		}
	}

	/**
	 * Touching the tracker here creates it on the first start, which also installs the
	 * crash-reporting handler.
	 */
	public static void mainActivityStart(@NonNull Activity activity) {
		AmplitudeAnalyticsManager.activityStart(activity);

		GoogleAnalytics.getInstance(activity).reportActivityStart(activity);
		AnalyticsManager.getGoogleAnalyticsTracker(activity);//Initialize GA tracker
	}

	public static void mainActivityStop(Activity activity) {
		GoogleAnalytics.getInstance(activity).reportActivityStop(activity);
	}

	private void obtainIdentifierId() {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Reading device identifier id from local file...");
		// The default 0 sends control to the create path below.
		this.deviceIdentifierId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, 0);

		// -1 is the stored sentinel for no school and is mapped back to null, matching the field's
		// meaning.
		this.currentSchoolId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, -1);
		if (this.currentSchoolId == -1) {
			this.currentSchoolId = null;
		}
		this.currentSchoolPersonaId = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, 0);

		// Capped at 60 characters before being sent and before being compared with the stored
		// last-sent version.
		String androidVersion = Utils.stringToMaxLengthString(Build.VERSION.RELEASE, 60);

		if (this.deviceIdentifierId == 0) {
			obtainIdentifierIdCreate(androidVersion);
		}
		else {
			obtainIdentifierIdUpdate(androidVersion);
		}
	}

	private void obtainIdentifierIdCreate(String androidVersion) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier id not found");
		String deviceName = Utils.stringToMaxLengthString(Build.MANUFACTURER + " " + Build.MODEL, 60);
		// Blocks the analytics thread until the server returns an identifier, retrying every 30 s.
		// No event is sent before this loop ends.
		while (this.deviceIdentifierId == 0) {

			waitNetworkAvailable();

			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Attempting to create a device identifier on the WS...");
			//callback with new identifier
			PostRequestCallBack<DeviceIdentifier> callback = new PostRequestCallBack<DeviceIdentifier>() {
				@Override
				protected void requestResult(DeviceIdentifier result) {
					if (result != null) {
						// The callback runs before waitForRequestCompletion returns, so the loop
						// condition below sees this write. A null result leaves the id at 0.
						AnalyticsManager.this.deviceIdentifierId = result.id;
					}
				}
			};

			//Post a device identifier resource
			this.service.wsAPIBridge.postDeviceIdentifier(androidVersion, deviceName, callback);

			//Wait for request to be done
			callback.waitForRequestCompletion();

			// Still 0 means the request failed or returned nothing, so it waits before the next
			// attempt.
			if (this.deviceIdentifierId == 0) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier could not be created");
				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			}
			else {

				// Persisted so that later starts take the update path instead of creating a new
				// identifier.
				AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_DEVICE_IDENTIFIER_ID, this.deviceIdentifierId);

				//We consider that the identifier we got has been updated to the androidVersion we just gave
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, androidVersion);
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier created successfully: " + this.deviceIdentifierId);
			}
		}
	}

	private void obtainIdentifierIdUpdate(String androidVersion) {
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier id found: " + this.deviceIdentifierId);

		// The "" default differs from any real version, so a missing record always triggers an
		// update.
		String lastSentOsVer = AndroidUtils.getSharedPreferenceString(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, "");

		if (androidVersion.equals(lastSentOsVer)) {//device identifier has already been updated with the current androidVersion
			return;
		}

		//otherwise:
		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "The current device identifier needs to be updated, because the OS_VER string changed from \"" + lastSentOsVer + "\" to \"" + androidVersion + "\"");


		// An array lets the anonymous callback write a result that the enclosing method can read,
		// since captured locals must be effectively final.
		final boolean[] requestSuccessfull = new boolean[] { false };//not very elegant...

		do {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Starting request to update OS_VER for device identifier " + this.deviceIdentifierId + "...");
			//callback with new identifier
			PutRequestCallBack<DeviceIdentifier> callback = new PutRequestCallBack<DeviceIdentifier>() {
				@Override
				public void requestResult(DeviceIdentifier result, int httpErrorCode, String errorMessage) {
					// Only HTTP 200 counts as success. Any other code, or no response, causes a
					// retry after 30 s.
					requestSuccessfull[0] = (httpErrorCode == 200);
				}
			};

			//put a device identifier resource
			this.service.wsAPIBridge.putDeviceIdentifier(this.deviceIdentifierId, androidVersion, null, null, callback);

			//Wait for request to be done
			callback.waitForRequestCompletion();

			if (requestSuccessfull[0]) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Request successful");
				//Update save setting
				AndroidUtils.writeStringSharedPreference(this.service, PREF_FILE_NAME, KEY_LAST_SENT_OS_VER, androidVersion);
			}
			else {
				//We must wait until we have successfully update with the new os version
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Request failed");
				Utils.sleep(OBTAIN_IDENTIFIER_FROM_WS_RETRY_COOLDOWN_MILLIS);
			}
		}
		while (!requestSuccessfull[0]);//We must wait until we have successfully update with the new os version
	}

	/**
	 * Performs actual send of events stored in the DB
	 * 
	 * @return the number of events actually sent
	 */
	private int performEventsSend() {
		// QUOTA CHECK
		boolean quotaChecked = checkForQuota();
		// Off Wi‑Fi with the quota exceeded, a Google Analytics event is sent on each such call.
		// Returning 0 ends loopRun's drain loop until the next wake-up.
		if (quotaChecked == false) {
			Tracker tracker = AnalyticsManager.getGoogleAnalyticsTracker(this.service);
			if (tracker != null) {
				tracker.send(new HitBuilders.EventBuilder("internal_analytics", "exceeded_quota").build());
			}
			return 0;
		}

		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Reading events from DB");
		SQLiteDatabase db = this.analyticsDB.getReadableDatabase();

		// Returns the oldest rows first by _id, at most 500 of them, across all users. The
		// batching by user happens while reading the cursor.
		Cursor dbCursor = db.query("app_event",
				new String[] { "_id", "user_id", "current_context_id", "action_id", "next_context_id", "time", "has_extra_int", "extra_int" },
				null, // selection
				null, // Selection arguments
				null, // group by
				null, // having
				"_id", // order by
				String.valueOf(APP_EVENT_BATCH_SIZE_LIMIT) // limit
		);

		int eventNumber = dbCursor.getCount();
		if (eventNumber == 0) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "No events in the DB");
			dbCursor.close();
			return 0;
		}

		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, eventNumber + " events read from DB, creating batch");

		final List<AppEvent> eventList = new ArrayList<>();//Temporary list of events that we send

		// Read rows from DB and add them to the list
		final Set<Integer> identifierSet = new TreeSet<>();//Set of rows id, that will be used to delete rows from DB

		// Fills eventList and identifierSet with the leading run of rows for a single user and
		// returns that user's id.
		int userId = readUserEventsFromDBCursor(dbCursor, eventNumber, eventList, identifierSet);

		//Close the cursor
		dbCursor.close();

		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Batch of " + identifierSet.size() + " events created with user id " + userId);

		// The rows in identifierSet are deleted inside sendAppEventsToWS whenever the server gives
		// any response.
		int eventsSentCount = sendAppEventsToWS(eventList, identifierSet, userId);

		if (AndroidUtils.isWifiConnectionConnected(this.service)) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is connected, quota did not change: " + this.currentQuota.getValue() + '/' + AnalyticsManager.MAX_EVENTS_QUOTA);
		}
		else {
			// Adds the whole batch size, including batches the server answered with an error,
			// because those are also reported as sent.
			this.currentQuota.setValue(this.currentQuota.getValue() + eventsSentCount);
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "WIFI is not connected, new quota: " + this.currentQuota.getValue() + '/' + AnalyticsManager.MAX_EVENTS_QUOTA);
		}

		return eventsSentCount;
	}

	private boolean performUpdateSchoolPersona() {
		int usedSchoolId = this.service.sessionManager.getUsedSchoolId();
		Integer selectedSchoolPersonaId = this.service.settingsManager.getSelectedSchoolPersonaId();
		int effectiveSchoolPersonaId = ((selectedSchoolPersonaId == null) ? 0 : selectedSchoolPersonaId);

		// A request is needed when either the persona or the school differs from the last values
		// the server confirmed.
		if ((this.currentSchoolPersonaId != effectiveSchoolPersonaId) || (!Utils.isObjectsEqual(this.currentSchoolId, usedSchoolId))) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Device identifier object needs to be updated with new school_persona_id: " + effectiveSchoolPersonaId);
			final DeviceIdentifier[] newDeviceIdentifier = new DeviceIdentifier[] { null };
			PutRequestCallBack<DeviceIdentifier> callback = new PutRequestCallBack<DeviceIdentifier>() {
				@Override
				protected void requestResult(@Nullable DeviceIdentifier _result) {
					newDeviceIdentifier[0] = _result;
				}
			};
			// A school id of -1 is sent as 0, and a persona of null has already become 0. null is
			// passed for the OS version.
			this.service.wsAPIBridge.putDeviceIdentifier(this.deviceIdentifierId, null, ((usedSchoolId == -1) ? 0 : usedSchoolId), effectiveSchoolPersonaId, callback);
			callback.waitForRequestCompletion();

			if (newDeviceIdentifier[0] == null) {
				OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Failed to update school_persona_id");
				// Returning false stops loopRun before any events are sent in this pass.
				return false;
			}
			// Saving the server-confirmed values means the next pass sees no difference and skips
			// the request.
			this.currentSchoolId = usedSchoolId;
			AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_ID, this.currentSchoolId);
			// Stores the persona id from the server's response rather than the value requested.
			this.currentSchoolPersonaId = newDeviceIdentifier[0].school_persona_id;
			AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_CURRENT_SCHOOL_PERSONA_ID, this.currentSchoolPersonaId);
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Successfully updated school_id / school_persona_id to " + this.currentSchoolId + " / " + this.currentSchoolPersonaId);
		}
		return true;
	}

	/**
	 * Example: with rows for users 7, 7, 9, the first two are added, the third breaks the loop,
	 * and 7 is returned. User 9's row stays in the table and heads the next batch. Returns -1 only
	 * when the cursor is empty.
	 */
	private int readUserEventsFromDBCursor(Cursor dbCursor, int eventNumber, List<AppEvent> eventList, Set<Integer> identifierSet) {
		int userId = -1;
		if (eventNumber > 0) {
			dbCursor.moveToFirst();
			while (true) {
				// Getting event from cursor
				int eventId = dbCursor.getInt(0);
				int nextUserId = dbCursor.getInt(1);// 1 = user id
				int currentContextId = dbCursor.getInt(2);// 2 = currentContext

				int actionId = dbCursor.getInt(3);// 3 = action

				int nextContextId = dbCursor.getInt(4);// 4 = nextContext

				long time = dbCursor.getLong(5);// 5 = time
				int hasExtraInt = dbCursor.getInt(6);// 6 = hasExtraInt
				int extraInt = dbCursor.getInt(7);// 7 = extraInt

				// A batch only holds events of a single user
				if ((userId == -1) || (userId == nextUserId)) {
					identifierSet.add(eventId);
					AppEvent event;
					// The flag separates "no extra value" from a stored value, since the extra_int
					// column is not written when there is no value.
					if (hasExtraInt == 1) {
						event = new AppEvent(currentContextId, actionId, nextContextId, time, extraInt);
					}
					else {
						event = new AppEvent(currentContextId, actionId, nextContextId, time, null);
					}

					eventList.add(event);
					userId = nextUserId;
				}
				else {

					// The cursor is left on the other user's row, and the caller closes it.
					break;
				}

				// Going to the next event
				if (dbCursor.moveToNext() == false) {
					// Same value as the batch's user, because this row passed the check above.
					userId = nextUserId;
					break;
				}
			}
		}
		return userId;
	}

	/**
	 * Store a new event in the local memory
	 * 
	 * @param _analyticsEvent
	 */
	private void recordNewAppEventRun(AnalyticsEvent _analyticsEvent) {
		// Forwarded to AmplitudeAnalyticsManager before the local insert, independent of the local
		// upload pipeline.
		AmplitudeAnalyticsManager.recordNewAppEvent(this.service, _analyticsEvent);

		// Stored in seconds, for example 1,700,000,000,123 ms becomes 1,700,000,000.
		long time = System.currentTimeMillis() / 1000l;//Convert millis to seconds

		//If nextContext is null it means that this event only express a context change (like scrolling in a webView, etc)
		//In that case, we 'loopback' the transition (currentContext->currentContext)
		IAnalyticsAppScreen nextContext = _analyticsEvent.nextContext == null ? _analyticsEvent.currentContext : _analyticsEvent.nextContext;

		ContentValues cv = new ContentValues();

		// The session's user at record time is stored, so events stay with that user even if the
		// session changes before upload.
		cv.put("user_id", this.service.getSessionManager().getUserId());
		cv.put("current_context_id", _analyticsEvent.currentContext.getId());
		cv.put("action_id", _analyticsEvent.action.getId());
		cv.put("next_context_id", nextContext.getId());
		cv.put("time", time);

		if (_analyticsEvent.extraInt == null) {
			cv.put("has_extra_int", 0);

		}
		else {
			cv.put("has_extra_int", 1);
			cv.put("extra_int", _analyticsEvent.extraInt);
		}

		SQLiteDatabase db = this.analyticsDB.getWritableDatabase();

		// Inserts run on the service queue thread, while reads and deletes run on the analytics
		// queue thread.
		db.insert("app_event", null, cv);
		//We don't close the DB here. If this method is called many times, the DB will not be closed and reopened each time

		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "From: " + _analyticsEvent.currentContext + " To: " + nextContext + " Action: " + _analyticsEvent.action + " ExtraInt: " + _analyticsEvent.extraInt);

		// Going to the background wakes loopRun early, so pending events are uploaded without
		// waiting the full 30 s.
		if (OLLAAppAction.INACTIVE_TO_BACKGROUND.equals(_analyticsEvent.action)) {
			triggerEventsSend();
		}
	}

	private int sendAppEventsToWS(List<AppEvent> eventList, Set<Integer> identifierSet, int userId) {
		//send logs

		OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL_ADVANCED, "Sending events batch");
		// Stays -1 when the callback never receives a status code. That case is treated as a
		// network error, and the rows remain for a later retry.
		final int[] httpErrorCode = new int[] { -1 };
		PostRequestCallBack<PlainTextResource> callback = new PostRequestCallBack<PlainTextResource>() {

			@Override
			public void requestResult(PlainTextResource result, int _httpErrorCode, String errorMessage) {
				httpErrorCode[0] = _httpErrorCode;
			}
		};

		//Perform the POST request
		this.service.getWsAPIBridge().postAppEventBatch(this.deviceIdentifierId, userId, eventList, callback);

		//Wait for request to be done
		callback.waitForRequestCompletion();


		if (httpErrorCode[0] == -1) {
			OLLLogsManager.logPrintln(LogCategory.ANALYTICS_OLL, "Sending events failed due to network error");
			return 0;// Network error
		}

		// As soon as the API responds (even if this is an error response) we consider this batch sent

		LogCategory logCategory;
		String message;

		// 201 Created is the only code counted as success. Any other received code still leads to
		// deletion below.
		if (httpErrorCode[0] == HttpURLConnection.HTTP_CREATED) {
			logCategory = LogCategory.ANALYTICS_OLL_ADVANCED;
			message = "Sending events succeeded, deleting those " + identifierSet.size() + " events from the local DB";
		}
		else {
			logCategory = LogCategory.ANALYTICS_OLL;
			//Other server errors are ignored (another attempt to send them would fail the same way)
			message = "Sending events failed with unhandled server error (code " + httpErrorCode[0] + "). Those events are considered as sent because another attempt to send them would fail the same way.";
		}
		OLLLogsManager.logPrintln(logCategory, message);

		// If received HTTP_CREATED (or any other code leading to delete events), delete events from the DB
		for (Iterator<Integer> iterator = identifierSet.iterator(); iterator.hasNext();) {
			SQLiteDatabase db = this.analyticsDB.getWritableDatabase();
			db.delete("app_event", "_id = " + iterator.next(), null);
			//We don't close the DB here. If this method is called many times, the DB will not be closed and reopened each time
		}

		// Returns the batch size. On a network error it returned 0 above, which also ends the
		// drain loop.
		return eventList.size();
	}

	/**
	 * notifies the loop run that it needs to send events to the WS
	 */
	private void triggerEventsSend() {
		// Wakes loopRun only if it is currently waiting. A notify sent while it is sending is not
		// remembered, so the next wait runs its full 30 s.
		synchronized (this.loopRunWaitObject) {
			this.loopRunWaitObject.notifyAll();
		}
	}

	private void waitNetworkAvailable() {
		// Checked every 10 s with no time limit, so callers block until some network is available.
		while (!AndroidUtils.isNetworkAvailable(this.service)) {
			Utils.sleep(NETWORK_DOWN_RETRY_COOLDOWN);
		}
	}

	public int getDeviceIdentifierId() {
		return this.deviceIdentifierId;
	}

	public void onActivityPause() {
		// The pause marks the session as ended normally. The next onActivityStart reads this value
		// back.
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 0);//Not fatal  
	}

	void onActivityStart() {

		//Register activity start:
		int prevTerminationStatus = AndroidUtils.getSharedPreferenceInteger(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 2);//Unexpected if value not found

		// Written before recording, so a start that is not followed by a pause is seen as status 1
		// next time.
		AndroidUtils.writeIntegerSharedPreference(this.service, PREF_FILE_NAME, KEY_TERMINATION_STATUS, 1);//Not fatal

		//Looking for main activity referred context
		//Main activity
		MainActivity mainActivity = this.service.getCurrentActivity();
		OLLController mainController = (mainActivity == null) ? null : mainActivity.getController();

		// Falls back to BACKGROUND when there is no main activity or it has no controller.
		IAnalyticsAppScreen nextContext = (mainController == null) ? OLLAAppContext.BACKGROUND : mainController.getCurrentAnalyticsContext();

		//Register activity start
		recordNewAppEvent(new AnalyticsEvent(OLLAAppContext.BACKGROUND, OLLAAppAction.ACTIVE_FROM_BACKGROUND, nextContext, prevTerminationStatus));
	}

	@Override
	void onCreate() {
		// The database file lives inside dbDirPath under the app's internal files directory.
		this.analyticsDB = new OLLADBHelper(this.service, this.dbDirPath + File.separator + DB_FILE_NAME);

		this.nextPeriodStartMillis = new LongPrefFilePropertie(this.service, PREF_FILE_NAME, KEY_QUOTA_PERIOD_START_EPOCH_MILLIS, 0L);
		// Both properties default to 0, which makes the first checkForQuota call open a new
		// window.
		this.currentQuota = new IntegerPrefFilePropertie(this.service, PREF_FILE_NAME, KEY_QUOTA, 0);

		//Obtain the device identifier, then send the stored events periodically
		new RunnableQueue("OLLService - Analytics").postRunnable(new Runnable() {
			@Override
			public void run() {
				// The loop has no normal exit. Any Throwable ends it for good after printing and
				// reporting it, and after that nothing else uploads events in this instance.
				try {
					obtainIdentifierId();
					while (true) {
						loopRun();
					}
				}
				catch (Throwable e) {
					e.printStackTrace();
					logExceptionWithGA(AnalyticsManager.this.service, Thread.currentThread(), e);
				}
			}
		});

	}

	@Override
	void onPostModelCreate() {
		// The listener covers only later changes, so the current configuration is also pushed
		// right after registering, below.
		this.service.model.addOLLModelListener(new OLLModelAdapter() {
			@Override
			public void appConfigurationChanged() {
				SchoolInfoSubModel schoolInfo = AnalyticsManager.this.service.model.getSchoolInfo();
				AmplitudeAnalyticsManager.setCurrentAppConfiguration(schoolInfo, schoolInfo.getAppConfiguration());
			}

			@Override
			public void schoolChanged() {
				AmplitudeAnalyticsManager.setCurrentSchool(AnalyticsManager.this.service.model.getSchoolInfo().getSchool());
			}
		});

		SchoolInfoSubModel schoolInfo = this.service.model.getSchoolInfo();
		// Initial push so AmplitudeAnalyticsManager has the configuration before any change event
		// arrives.
		AmplitudeAnalyticsManager.setCurrentAppConfiguration(schoolInfo, schoolInfo.getAppConfiguration());
	}





	/**
	 * Store a new event in the local memory
	 * 
	 * @param _analyticsEvent
	 */
	public void recordNewAppEvent(final AnalyticsEvent _analyticsEvent) {
		// Callers on any thread only post a task here. The database insert runs on the service
		// queue.
		this.service.serviceQueue.postRunnable(new Runnable() {
			@Override
			public void run() {
				recordNewAppEventRun(_analyticsEvent);
			}
		});
	}

	public void recordNewBackgroundEvent(@NonNull final OLLABackgroundEvent backgroundEvent) {
		// Forwarded only. Background events are not stored in the local table or uploaded by the
		// batch loop.
		AmplitudeAnalyticsManager.recordNewBackgroundEvent(backgroundEvent);
	}



	public static final class EventPropertiesBuilder {
		/**
		 * build returns this same map, not a copy, so later set calls also change maps that were
		 * already built.
		 */
		private final Map<String, String> res = new HashMap<>();

		public EventPropertiesBuilder set(String key, String value) {
			this.res.put(key, value);
			return this;
		}

		public Map<String, String> build() {
			return this.res;
		}
	}


	/**
	 * List of event properties for which we want a static set. Use the EventPropertiesBuilder to build a properties map.
	 */
	public enum EventProperties {
		TILE_NAME("tile_name"),
		TILE_TYPE("tile_type"),
		APP_PAGE("app_page"),
		OBJECT_NAME("object_name"),
		OBJECT_ID("object_id"),
		TYPE("type"),
		;

		/**
		 * Holds the key string given to each constant.
		 */
		public final String friendlyName;

		EventProperties(String friendlyName) {
			this.friendlyName = friendlyName;
		}
	}
}
