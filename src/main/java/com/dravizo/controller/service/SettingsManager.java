/*
 * Keeps the app's user settings in memory and saves them as one JSON object in a file in the app's
 * private files directory. onCreate loads that file into the fields through readSettings, using a
 * default for each missing key or when the file can't be read or parsed. Until onCreate runs,
 * getters return the field initializers or Java defaults. Each setter changes memory and then
 * rewrites the whole file through writeSettings. Some setters also notify listeners registered
 * with the OLLSettingsFireer. Three ID collections are synchronized TreeSets whose getters hand
 * out copies.
 */
package com.dravizo.controller.service;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.OLLAppConstants;
import com.dravizo.controller.OLLPermissionManager;
import com.dravizo.controller.service.settings.OLLSettingsFireer;
import com.dravizo.controller.service.settings.OLLSettingsListener;
import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.SchoolPersona;
import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.utils.Utils;

import java.io.File;
import java.io.FileInputStream;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

public class SettingsManager {
	public static final String MY_TODOS_DEST_CALENDAR_ID = "MY_TODOS";
	public static final String MY_EVENTS_DEST_CALENDAR_ID = "MY_EVENTS";
	public static final String MY_EXAMS_DEST_CALENDAR_ID = "MY_EXAMS";
	public static final String SYSTEM_CALENDAR_ID_PREFIX = "SYSTEM-";

	/**
	 * Values stored under studyTimerType. readSettings falls back to STUDY_TIMER_TYPE_POMODORO,
	 * and setStudyTimerType stores any int without checking it against these.
	 */
	public static final int STUDY_TIMER_TYPE_POMODORO = 0;
	public static final int STUDY_TIMER_TYPE_MIT = 1;

	/**
	 * Values for unitSystem. When the key is absent, readSettings chooses between them with
	 * Utils.isUsingMetricSystem on the default Locale.
	 */
	public static final int UNIT_SYSTEM_METRIC = 0;
	public static final int UNIT_SYSTEM_IMPERIAL = 1;

	/**
	 * readSettings and writeSettings build the same absolute path from this name inside
	 * context.getFilesDir().
	 */
	private static final String SETTINGS_FILENAME = "settings.json";
	/**
	 * JSON keys for the saved file. If a key is renamed, readSettings no longer finds the value
	 * stored under the old name and uses that setting's default.
	 */
	private static final String KEY_STUDY_TIMER_TYPE = "studyTimerType";
	private static final String KEY_SOURCE_SYSTEM_CAL_IDS = "sourceSystemCalIds";
	private static final String KEY_DEST_SYSTEM_CAL_IDS = "destSystemCalIds";
	private static final String KEY_KEEP_COOKIES = "keepCookies";
	private static final String KEY_WEEK_VIEW_MODE = "weekViewMode";
	private static final String KEY_UNIT_SYSTEM = "unitSystem";
	private static final String KEY_START_DEV_CONSOLE_ON_APP_LAUNCH = "startDevConsoleOnAppLaunch";
	private static final String KEY_SELECTED_SCHOOL_PERSONA = "selectedSchoolPersona";
	private static final String KEY_NOTIFICATION_SYSTEM_DEFAULT = "notificationSystemDefault";
	private static final String KEY_NOTIFICATION_VIBRATE = "notificationVibrate";
	private static final String KEY_NOTIFICATION_SOUND = "notificationSound";
	private static final String KEY_NOTIFICATION_USE_LED = "notificationUseLED";
	private static final String KEY_NOTIFICATION_LED_COLOR = "notificationLEDColor";
	private static final String KEY_NOTIFICATION_LED_FREQUENCY = "notificationLEDFrequency";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER = "integrationDevEnvForDevUser";
	private static final String KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER = "integrationDevEnvForRegularUser";
	private static final String KEY_RECOMMENDATION_FEEDBACK_DISMISSED = "recommendationFeedbackDismissed";
	private static final String KEY_FIRST_LOGIN_ACTION_DONE = "firstLoginActionDone";
	private static final String KEY_UNCHECKED_CALENDAR_IDS = "uncheckedCalendarIds";

	private final Context context;
	/**
	 * Created with the manager. Listeners added through addOLLSettingsListener receive the change
	 * events fired by the persona, unit system and calendar sync methods.
	 */
	private final OLLSettingsFireer fireer;

	/**
	 * A synchronized TreeSet keeps the IDs sorted and without duplicates. Copying or iterating
	 * still locks on the set itself, because iteration over a synchronized set is not atomic.
	 */
	@NonNull private final Set<Long> sourceSystemCalendarIds = Collections.synchronizedSet(new TreeSet<Long>());
	@NonNull private final Set<String> destinationSystemCalendarIds = Collections.synchronizedSet(new TreeSet<String>());
	private int studyTimerType;
	private boolean keepCookies;
	private int unitSystem;
	private boolean startDevConsoleOnAppLaunch;
	/**
	 * Stays null until a persona is loaded or set; the isCurrentSchoolPersona checks treat null as
	 * no selection.
	 */
	@Nullable private SchoolPersona selectedSchoolPersona;
	// notification setting
	private boolean notificationSystemDefault;
	private boolean notificationVibrate;
	private boolean notificationSound;
	private boolean notificationUseLED;
	private int notificationLEDColor;
	private int notificationLEDFrequency;
	/**
	 * These initializers equal the fallbacks readSettings passes, so a file missing these keys
	 * gives the same values as before onCreate.
	 */
	private boolean integrationDevEnvForDevUser = false;
	private boolean integrationDevEnvForRegularUser = true;
	/**
	 * Whether the week view mode is enabled
	 */
	private boolean weekViewMode = false;
	/**
	 * True if the recommendation feedback section was dismissed
	 */
	private boolean recommendationFeedbackDismissed = false;
	/**
	 * True if the user already made the first login action
	 */
	private boolean firstLoginActionDone = false;
	/**
	 * Stores all the calendar IDs that are unchecked
	 */
	@NonNull private final Set<String> uncheckedCalendarIds = Collections.synchronizedSet(new TreeSet<String>());

	/**
	 * Only stores the context and creates the fireer; nothing is read from disk until onCreate.
	 */
	public SettingsManager(Context context) {
		this.context = context;
		this.fireer = new OLLSettingsFireer();
	}

	/**
	 * Fills the fields from settings.json. Any failure to open or parse the file leaves an empty
	 * JSONObject, so every setting takes the default passed in its lookup instead of throwing.
	 */
	private void readSettings() {
		String settingsPath = context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;

		JSONObject object;
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(new File(settingsPath));
			// The whole file is read into a string and then parsed; a missing file on first launch
			// lands in the catch below.
			object = new JSONObject(Utils.streamContentToString(fis));
		} catch (Throwable t) {
			// Catching Throwable treats a missing file and malformed JSON the same way: all
			// settings get defaults.
			object = new JSONObject();
		} finally {
			// fis stays null when opening failed, so close is attempted only on a stream that was
			// actually opened.
			if (fis != null) {
				try {
					fis.close();
				} catch (Throwable t2) {
					t2.printStackTrace();
				}
			}
		}
		this.studyTimerType = Utils.getJSONOptionalInteger(object, KEY_STUDY_TIMER_TYPE, STUDY_TIMER_TYPE_POMODORO);

		// The two system calendar sets are loaded only when hasPermission(context, 4) is true;
		// otherwise they stay unchanged in memory, and the next writeSettings stores those
		// in-memory sets over the saved ones.
		if (OLLPermissionManager.hasPermission(context, 4)) {
			try {
				// Each list is parsed in its own try, so a bad source list doesn't stop the
				// destination list from loading. If parsing throws, addAll never runs and the set
				// keeps what it held.
				List<Long> sourceIds = Utils.stringToLongsList(Utils.getJSONOptionalString(object, KEY_SOURCE_SYSTEM_CAL_IDS, ""));
				// addAll merges instead of replacing; the set is empty when readSettings runs once
				// after construction.
				this.sourceSystemCalendarIds.addAll(sourceIds);
			} catch (Throwable t) {
				t.printStackTrace();
			}
			try {
				List<String> destIds = Utils.stringToStringList(Utils.getJSONOptionalString(object, KEY_DEST_SYSTEM_CAL_IDS, ""));
				this.destinationSystemCalendarIds.addAll(destIds);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}

		// Example: with no saved unitSystem and a default Locale for which isUsingMetricSystem
		// returns true, this gives UNIT_SYSTEM_METRIC (0); otherwise it gives UNIT_SYSTEM_IMPERIAL
		// (1).
		this.unitSystem = Utils.getJSONOptionalInteger(object, KEY_UNIT_SYSTEM, Utils.isUsingMetricSystem(Locale.getDefault()) ? UNIT_SYSTEM_METRIC : UNIT_SYSTEM_IMPERIAL);

		this.startDevConsoleOnAppLaunch = Utils.getJSONOptionalBoolean(object, KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, false);
		this.keepCookies = Utils.getJSONOptionalBoolean(object, KEY_KEEP_COOKIES, false);

		// writeSettings saves an empty string when no persona is selected, so the empty check
		// skips parsing and the field stays as it was.
		String selectedSchoolPersonaJSON = Utils.getJSONOptionalString(object, KEY_SELECTED_SCHOOL_PERSONA, null);
		if (!Utils.isStringNullOrEmpty(selectedSchoolPersonaJSON)) {
			try {
				// A saved persona that fails to parse is only printed, leaving the field
				// unchanged, which is null right after construction.
				this.selectedSchoolPersona = ResourceFactory.createResourceFromJSON(SchoolPersona.class, selectedSchoolPersonaJSON);
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
		// Notification settings
		this.notificationSystemDefault = Utils.getJSONOptionalBoolean(object, KEY_NOTIFICATION_SYSTEM_DEFAULT, true);
		// Notification defaults: system default and LED on, vibrate and sound off, LED color 0 and
		// frequency 1.
		this.notificationVibrate = Utils.getJSONOptionalBoolean(object, KEY_NOTIFICATION_VIBRATE, false);
		this.notificationSound = Utils.getJSONOptionalBoolean(object, KEY_NOTIFICATION_SOUND, false);
		this.notificationUseLED = Utils.getJSONOptionalBoolean(object, KEY_NOTIFICATION_USE_LED, true);
		this.notificationLEDColor = Utils.getJSONOptionalInteger(object, KEY_NOTIFICATION_LED_COLOR, 0);
		this.notificationLEDFrequency = Utils.getJSONOptionalInteger(object, KEY_NOTIFICATION_LED_FREQUENCY, 1);
		// Dev options
		this.integrationDevEnvForDevUser = Utils.getJSONOptionalBoolean(object, KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, false);
		this.integrationDevEnvForRegularUser = Utils.getJSONOptionalBoolean(object, KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, true);
		// Week view mode
		this.weekViewMode = Utils.getJSONOptionalBoolean(object, KEY_WEEK_VIEW_MODE, false);
		// Recommendation feedback
		this.recommendationFeedbackDismissed = Utils.getJSONOptionalBoolean(object, KEY_RECOMMENDATION_FEEDBACK_DISMISSED, false);
		// First login done
		this.firstLoginActionDone = Utils.getJSONOptionalBoolean(object, KEY_FIRST_LOGIN_ACTION_DONE, false);
		// Calendar unchecked values
		try {
			// Unlike the system calendar sets, unchecked calendar IDs are read whatever the
			// permission check returns.
			String uncheckedCalendarIdsStr = Utils.getJSONOptionalString(object, KEY_UNCHECKED_CALENDAR_IDS, "");
			this.uncheckedCalendarIds.addAll(Utils.stringToStringList(uncheckedCalendarIdsStr));
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Builds a fresh JSONObject from every field and writes it to settings.json, so each call
	 * replaces the whole file. Any failure in put or in the write is only printed, and the caller
	 * is never told the save failed.
	 */
	private void writeSettings() {
		String settingsPath = context.getFilesDir().getAbsolutePath() + File.separator + SETTINGS_FILENAME;

		JSONObject object = new JSONObject();
		try {
			object.put(KEY_STUDY_TIMER_TYPE, this.studyTimerType);
			// Sets are saved as a single string by objectCollectionToString and read back by
			// stringToLongsList or stringToStringList, so the two formats must stay matched.
			object.put(KEY_SOURCE_SYSTEM_CAL_IDS, Utils.objectCollectionToString(this.sourceSystemCalendarIds));
			object.put(KEY_DEST_SYSTEM_CAL_IDS, Utils.objectCollectionToString(this.destinationSystemCalendarIds));
			object.put(KEY_UNIT_SYSTEM, this.unitSystem);
			object.put(KEY_START_DEV_CONSOLE_ON_APP_LAUNCH, this.startDevConsoleOnAppLaunch);
			object.put(KEY_KEEP_COOKIES, this.keepCookies);
			// A null persona is written as an empty string instead of being left out, which
			// matches the empty check in readSettings.
			object.put(KEY_SELECTED_SCHOOL_PERSONA, this.selectedSchoolPersona == null ? "" : AbstractResource.toJSONObject(this.selectedSchoolPersona).toString());
			// Notification settings
			object.put(KEY_NOTIFICATION_SYSTEM_DEFAULT, this.notificationSystemDefault);
			object.put(KEY_NOTIFICATION_VIBRATE, this.notificationVibrate);
			object.put(KEY_NOTIFICATION_SOUND, this.notificationSound);
			object.put(KEY_NOTIFICATION_USE_LED, this.notificationUseLED);
			object.put(KEY_NOTIFICATION_LED_COLOR, this.notificationLEDColor);
			object.put(KEY_NOTIFICATION_LED_FREQUENCY, this.notificationLEDFrequency);
			// Dev options
			object.put(KEY_INTEGRATION_DEV_ENV_FOR_DEV_USER, this.integrationDevEnvForDevUser);
			object.put(KEY_INTEGRATION_DEV_ENV_FOR_REGULAR_USER, this.integrationDevEnvForRegularUser);
			// Week view mode
			object.put(KEY_WEEK_VIEW_MODE, this.weekViewMode);
			// Recommendation feedback dismissed
			object.put(KEY_RECOMMENDATION_FEEDBACK_DISMISSED, this.recommendationFeedbackDismissed);
			// First login done
			object.put(KEY_FIRST_LOGIN_ACTION_DONE, this.firstLoginActionDone);
			// Unchecked calendar ids
			object.put(KEY_UNCHECKED_CALENDAR_IDS, Utils.objectCollectionToString(this.uncheckedCalendarIds));


			// getBytes() uses the platform default charset, which is UTF-8 on Android.
			Utils.writeBytesToFile(settingsPath, object.toString().getBytes());
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}

	/**
	 * Adds and saves while holding the set's lock, so a copy made in
	 * getDestinationSystemCalendarIds sees either the old or the new contents. A duplicate ID
	 * leaves the set unchanged but still rewrites the file.
	 */
	public void addDestinationSystemCalendarId(@NonNull String id) {
		synchronized(this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.add(id);
			writeSettings();
		}
	}

	public void addOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.addListener(listener);
	}
	/**
	 * Only the add runs under the lock. The file is written after the lock is released, each write
	 * holding the set as it is at that moment.
	 */
	public void addUncheckedCalendarId(@Nullable String id) {
		synchronized(this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.add(id);
	    }
		writeSettings();
	}

	/**
	 * Clears and saves under the lock, then fires systemCalendarsSyncSettingsChanged after
	 * releasing it, so listener code doesn't run while holding the set's lock.
	 */
	public void clearDestinationSystemCalendarId() {
		synchronized(this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.clear();
			writeSettings();
		}
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	/**
	 * Returns a sorted copy made under the lock; changing the returned set doesn't change the
	 * stored settings.
	 */
	@NonNull
	public Set<String> getDestinationSystemCalendarIds() {
		synchronized(this.destinationSystemCalendarIds) {
			return new TreeSet<String>(this.destinationSystemCalendarIds);
		}
	}

	public int getNotificationLEDColor() {
		return this.notificationLEDColor;
	}
	public int getNotificationLEDFrequency() {
		return this.notificationLEDFrequency;
	}

	@Nullable
	public SchoolPersona getSelectedSchoolPersona() {
		return this.selectedSchoolPersona;
	}
	@Nullable
	public Integer getSelectedSchoolPersonaId() {
		return this.selectedSchoolPersona == null ? null : this.selectedSchoolPersona.id;
	}

	@NonNull
	public Set<Long> getSourceSystemCalendarIds() {
		synchronized(this.sourceSystemCalendarIds) {
			return new TreeSet<Long>(this.sourceSystemCalendarIds);
		}
	}

	public int getStudyTimerType() {
		return this.studyTimerType;
	}

	@NonNull
	public Set<String> getUncheckedCalendarIds() {
		synchronized(this.uncheckedCalendarIds) {
			return new TreeSet<String>(this.uncheckedCalendarIds);
		}
	}
	public int getUnitSystem() {
		return this.unitSystem;
	}
	/**
	 * False when no persona is selected; otherwise the persona's cre_enabled flag.
	 */
	public boolean isCurrentSchoolPersonaCRE() {
		return this.selectedSchoolPersona != null && this.selectedSchoolPersona.cre_enabled;
	}

	/**
	 * @return true if there isn't any persona selected or the persona's login requirement is -1
	 */
	public boolean isCurrentSchoolPersonaLoginForbidden() {
		return this.selectedSchoolPersona == null || this.selectedSchoolPersona.login_requirement == -1;
	}

	/**
	 * @return true if a persona is selected and its login requirement is -1 or 0
	 */
	public boolean isCurrentSchoolPersonaVisitor() {
		// Worked cases: login_requirement -1 makes both this and
		// isCurrentSchoolPersonaLoginForbidden true; 0 makes only this one true; no persona makes
		// only the login check true.
		return this.selectedSchoolPersona != null && (this.selectedSchoolPersona.login_requirement == -1
				|| this.selectedSchoolPersona.login_requirement == 0);
	}


	/**
	 * @return true if the user already did the first login
	 */
	public boolean isFirstLoginActionDone() {
		return this.firstLoginActionDone;
	}
	/**
	 * @return true if the current user/build is an integration dev environment
	 */
	public boolean isIntegrationDevEnv() {
		// Example: with DEV_OPTIONS_ENABLED false, the regular-user flag at its default true, and
		// a beta build, this returns true. With DEV_OPTIONS_ENABLED true, only the dev-user flag
		// counts.
		return this.isIntegrationDevEnvForDevUser()
				|| (!OLLAppConstants.DEV_OPTIONS_ENABLED && this.isIntegrationDevEnvForRegularUser() && OLLAppConstants.isBetaVersion(this.context));
	}
	public boolean isIntegrationDevEnvForDevUser() {
		return this.integrationDevEnvForDevUser;
	}
	public boolean isIntegrationDevEnvForRegularUser() {
		return this.integrationDevEnvForRegularUser;
	}
	public boolean isKeepCookies() {
		return this.keepCookies;
	}
	public boolean isNotificationSound() {
		return this.notificationSound;
	}
	public boolean isNotificationSystemDefault() {
		return this.notificationSystemDefault;
	}
	public boolean isNotificationUseLED() {
		return this.notificationUseLED;
	}
	public boolean isNotificationVibrate() {
		return this.notificationVibrate;
	}
	public boolean isRecommendationFeedbackDismissed() {
		return this.recommendationFeedbackDismissed;
	}
	public boolean isStartDevConsoleOnAppLaunch() {
		return this.startDevConsoleOnAppLaunch;
	}
    public boolean isWeekViewMode() {
        return this.weekViewMode;
    }

	/**
	 * Must run before the getters reflect the saved file. A second call merges the saved IDs into
	 * the current sets and re-reads every other field.
	 */
	public void onCreate() {
		readSettings();
	}

	/**
	 * Each call below saves separately, so logout rewrites settings.json five times and fires
	 * selectedSchoolPersonaChanged once and systemCalendarsSyncSettingsChanged twice. Unchecked
	 * calendar IDs, notification, unit and dev settings are kept.
	 */
	public void onUserLogout() {
		this.setSelectedSchoolPersona(null);
		this.setRecommendationFeedbackDismissed(false);
		this.setFirstLoginActionDone(false);

		this.clearDestinationSystemCalendarId();
		this.setSourceSystemCalendarIds(new TreeSet<Long>());
	}

	/**
	 * Removing an ID that isn't in the set still rewrites the file and notifies listeners.
	 */
	public void removeDestinationSystemCalendarId(@NonNull String id) {
		synchronized(this.destinationSystemCalendarIds) {
			this.destinationSystemCalendarIds.remove(id);
			writeSettings();
		}
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	public void removeOLLSettingsListener(OLLSettingsListener listener) {
		this.fireer.removeListener(listener);
	}

	/**
	 * Unlike the destination calendar methods, this fires no listener event; the file is written
	 * after the lock is released.
	 */
	public void removeUncheckedCalendarId(@Nullable String id) {
		synchronized(this.uncheckedCalendarIds) {
			this.uncheckedCalendarIds.remove(id);
	    }
		writeSettings();
	}
	public void setFirstLoginActionDone(boolean firstLoginActionDone) {
		this.firstLoginActionDone = firstLoginActionDone;
		writeSettings();
	}
	public void setIntegrationDevEnvForDevUser(boolean integrationDevEnvForDevUser) {
		this.integrationDevEnvForDevUser = integrationDevEnvForDevUser;
		writeSettings();
	}
	public void setIntegrationDevEnvForRegularUser(boolean integrationDevEnvForRegularUser) {
		this.integrationDevEnvForRegularUser = integrationDevEnvForRegularUser;
		writeSettings();
	}
	public void setKeepCookies(boolean keepCookies) {
		this.keepCookies = keepCookies;
		writeSettings();
	}
	public void setNotificationLEDColor(int notificationLEDColor) {
		this.notificationLEDColor = notificationLEDColor;
		writeSettings();
	}
	public void setNotificationLEDFrequency(int notificationLEDFrequency) {
		this.notificationLEDFrequency = notificationLEDFrequency;
		writeSettings();
	}
	public void setNotificationSound(boolean notificationSound) {
		this.notificationSound = notificationSound;
		writeSettings();
	}
	public void setNotificationSystemDefault(boolean notificationSystemDefault) {
		this.notificationSystemDefault = notificationSystemDefault;
		writeSettings();
	}
	public void setNotificationUseLED(boolean notificationUseLED) {
		this.notificationUseLED = notificationUseLED;
		writeSettings();
	}

	public void setNotificationVibrate(boolean notificationVibrate) {
		this.notificationVibrate = notificationVibrate;
		writeSettings();
	}
	public void setRecommendationFeedbackDismissed(boolean recommendationFeedbackDismissed) {
		this.recommendationFeedbackDismissed = recommendationFeedbackDismissed;
		writeSettings();
	}
	/**
	 * Sets the analytics property persona_name (null when cleared), saves, and only then fires
	 * selectedSchoolPersonaChanged, so listeners that read settings see the saved value.
	 */
	public void setSelectedSchoolPersona(@Nullable SchoolPersona selectedSchoolPersona) {
		this.selectedSchoolPersona = selectedSchoolPersona;
		AmplitudeAnalyticsManager.setUserStringProperty("persona_name", selectedSchoolPersona == null ? null : selectedSchoolPersona.name);
		writeSettings();
		this.fireer.selectedSchoolPersonaChanged();
	}
	/**
	 * Copies the caller's IDs instead of keeping their set, so later changes to ids have no effect
	 * here. The clear and addAll share one lock, so a copy made by the getter never sees the set
	 * half-filled.
	 */
	public void setSourceSystemCalendarIds(@NonNull Set<Long> ids) {
		synchronized(this.sourceSystemCalendarIds) {
			this.sourceSystemCalendarIds.clear();
			this.sourceSystemCalendarIds.addAll(ids);
		}
		writeSettings();
		this.fireer.systemCalendarsSyncSettingsChanged();
	}

	public void setStartDevConsoleOnAppLaunch(boolean startDevConsoleOnAppLaunch) {
		this.startDevConsoleOnAppLaunch = startDevConsoleOnAppLaunch;
		writeSettings();
	}

	/**
	 * Any int is stored, and readSettings doesn't map unknown values back to the constants.
	 */
	public void setStudyTimerType(int studyTimerType) {
		this.studyTimerType = studyTimerType;
		writeSettings();
	}

	/**
	 * Fires unitSystemChanged after saving, so listeners read the new value.
	 */
	public void setUnitSystem(int unitSystem) {
		this.unitSystem = unitSystem;
		writeSettings();
		this.fireer.unitSystemChanged();
	}

    /**
     * Saves without notifying listeners; callers must read isWeekViewMode again to see the change.
     */
    public void setWeekViewMode(boolean weekViewMode) {
        this.weekViewMode = weekViewMode;
        writeSettings();

    }

}
