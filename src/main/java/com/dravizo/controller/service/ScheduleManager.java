package com.dravizo.controller.service;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.dravizo.OLLAppConstants;
import com.dravizo.R;
import com.dravizo.androidutils.AndroidUtils;
import com.dravizo.androidutils.app.AppBranding;
import com.dravizo.controller.service.reminder.AbstractReminderInfo;
import com.dravizo.controller.service.reminder.OneShotReminderInfo;
import com.dravizo.controller.service.reminder.RecurringReminderInfo;
import com.dravizo.controller.service.reminder.ReminderManager;
import com.dravizo.controller.service.schedule.Day;
import com.dravizo.controller.service.schedule.ScheduleDatabase;
import com.dravizo.controller.service.schedule.Week;
import com.dravizo.controller.service.schedule.eventinfo.ScheduledEventInfo;
import com.dravizo.controller.service.schedule.eventinfo.SchoolCourseInfo;
import com.dravizo.controller.service.schedule.eventinfo.TodoEventInfo;
import com.dravizo.controller.service.schedule.listener.OLLScheduleFireer;
import com.dravizo.controller.service.schedule.listener.OLLScheduleListener;
import com.dravizo.controller.service.settings.OLLSettingsAdapter;
import com.dravizo.controller.service.studytimer.SchoolCourseTimerInfo;
import com.dravizo.studentlifemobileapi.SLMAPIBridge;
import com.dravizo.studentlifemobileapi.resource.Event;
import com.dravizo.studentlifemobileapi.resource.ResourcesListResource;
import com.dravizo.studentlifemobileapi.resource.SchoolCourse;
import com.dravizo.studentlifemobileapi.resource.SchoolCourseExamTime;
import com.dravizo.studentlifemobileapi.resource.UserCalendar;
import com.dravizo.studentlifemobileapi.resource.UserEvent;
import com.dravizo.studentlifemobileapi.resource.request.edit.put.callback.PutRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.request.get.callback.GetRequestCallBack;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCourseTime;
import com.dravizo.utils.Callback;
import com.dravizo.utils.CallbackNN;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;

import org.json.JSONException;

/**
 * Class handling everything related to the schedule
 */
public class ScheduleManager extends AbstractOLLServiceManager {

    /**
     * Number of weeks to consider for the schedule starting from today
     */
    private static final int NUM_WEEKS_AFTER = 52;
    /**
     * Number of weeks to consider for the schedule before today
     */
    private static final int NUM_WEEKS_BEFORE = 52;

    /**
     * Constant value indicating the system is done syncing with the web-server
     */
    public static final int SYNCING_STATUS_DONE = 0;
    /**
     * Constant value indicating that the system has a sync pending with the web-server
     * (there are some changes in the local DB that needs to be synced with the web-server)
     */
    public static final int SYNCING_STATUS_PENDING = 1;
    /**
     * Constant value indicating the system is down syncing with the web-server
     * (i.e. is reflecting on the device the changes made from the web-server)
     */
    public static final int SYNCING_STATUS_DOWN_SYNC = 2;
    /**
     * Constant value indicating the system is up syncing with the web-server
     * (i.e. is reflecting on the web-server the changes made from the device)
     */
    static final int SYNCING_STATUS_UP_SYNC = 3;

    /**
     * The schedule internal DB
     */
    final ScheduleDatabase dataBase;

    /**
     * The schedule listeners fireer
     */
    private final OLLScheduleFireer fireer = new OLLScheduleFireer();


    /**
     * The GregorianCalendar representation of today
     */
    private GregorianCalendar today;
    /**
     * The GregorianCalendar representation of the day used as reference to index
     * days of the schedule. This is always the first day of the first week by
     * which the schedule tab is indexed, at least 364 days before today
     */
    private GregorianCalendar firstDay;

    /**
     * Contains the list of objects that are currently modifying each UserCalendar
     */
    private final Map<Integer, List<Object>> currentCalendarModifiers = new HashMap<Integer, List<Object>>();

    /**
     * Key for the schedule DB directory name to create
     */
    private static final String DB_DIR_NAME = "scheduledb";

    /**
     * Broadcast receiver for the time update events
     */

    private final BroadcastReceiver timeChangedReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // A broadcast without an action is ignored.
            if (action == null) { return; }

            // ACTION_TIME_TICK arrives every minute. The date check in updateTodayAndFirstDay
            // filters these down to real day changes, and the other actions cover clock or zone
            // jumps that can move "today".
            if (action.equals(Intent.ACTION_DATE_CHANGED) ||
                    action.equals(Intent.ACTION_TIME_TICK) ||
                    action.equals(Intent.ACTION_TIME_CHANGED) ||
                    action.equals(Intent.ACTION_TIMEZONE_CHANGED)) {

                updateTodayAndFirstDay();
            }
        }
    };

    /**
     * Constructor.
     * @param service The OLLService instance
     */
    ScheduleManager(OLLService service) {
        super(service);


        //get the full path of the schedule DB directory
        String dbDirFullPath = this.service.getFilesDir().getAbsolutePath() + File.separator + DB_DIR_NAME;

        //register the time update receiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_DATE_CHANGED);
        filter.addAction(Intent.ACTION_TIME_TICK);
        filter.addAction(Intent.ACTION_TIME_CHANGED);
        filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);
        // TIME_TICK can only be received by a receiver registered at runtime, which is why this is
        // done here. onDestroy unregisters it.
        this.service.registerReceiver(this.timeChangedReceiver, filter);

        // today and firstDay must be set before any getter runs. This call happens before dataBase
        // is assigned, which is why updateTodayAndFirstDay checks dataBase for null.
        this.updateTodayAndFirstDay();

        //instantiates the DB
        this.dataBase = new ScheduleDatabase(new ScheduleDatabase.ScheduleDBContext(this.service) {

            @Override
            protected int getUserId() {
                // The user id is read on every call instead of being captured, so the database
                // follows the currently logged-in user.
                return ScheduleManager.this.service.getCurrentAppUserId();
            }
        }, dbDirFullPath) {

            @Override
            protected void cacheInvalidated() {
                // Relays the database's cache invalidation to the schedule listeners so views
                // reload.
                ScheduleManager.this.notifyScheduleDBCacheInvalidated();
            }

            @Override
            protected void schoolCourseTimesChanged(Set<Integer> schoolCourseLocalIds) {
                // Recomputes the reminder of each course whose times changed. Ids that no longer
                // resolve to a course are skipped.
                for (Integer schoolCourseId : schoolCourseLocalIds) {
                    SchoolCourse course = this.getSchoolCourseRun(schoolCourseId);
                    if (course == null) { continue; }
                    ScheduleManager.this.updateReminderForSchoolCourse(course);
                }
            }
        };

        OLLSettingsAdapter settingsListener = new OLLSettingsAdapter() {

          @Override
            public void systemCalendarsSyncSettingsChanged() {
                // A change to which system calendars are synced changes the events shown, so the
                // cached schedule is dropped.
                ScheduleManager.this.dataBase.invalidateCache();
            }
        };

        // Registered once per manager instance.
        this.service.getSettingsManager().addOLLSettingsListener(settingsListener);
    }

    /**
     * Adds a calendar modifier object.
     * A calendar modifier object represents an object that is modifying a Calendar.
     *
     * @param calendarId The calendar id whom the modifier modifies
     * @param modifier The modifier object modifying the calendar
     */
    private void addCalendarModifierObject(int calendarId, Object modifier) {
        // The lock covers both the map and each list. isCalendarModificationOnGoing reads under
        // the same lock.
        synchronized (this.currentCalendarModifiers) {
            List<Object> list = this.currentCalendarModifiers.get(calendarId);

            boolean wasEmpty;

            if (list == null) {
                list = new ArrayList<Object>();
                this.currentCalendarModifiers.put(calendarId, list);
                wasEmpty = true;
            } else {
                wasEmpty = list.isEmpty();
            }

            list.add(modifier);

            // Listeners are only told when the calendar goes from no modifiers to one. Additional
            // modifiers on the same calendar fire nothing. This runs while the lock is held.
            if (wasEmpty) {
                this.fireer.calendarModificationOnGoing(calendarId, true);
            }
        }
    }

    /**
     * Applies a calendar creation.
     * This method returns the client UserCalendar object that has been added in the local DB
     * through the _callBack object
     *
     * @param _color The color to give to the calendar
     * @param _calendarType The type of the calendar to create
     * @param _calendarName The name to give to the calendar
     * @param _calendarStartTimeMillis The start time of the calendar in milliseconds unix time
     * @param _calendarEndTimeMillis The end time of the calendar in milliseconds unix time
     * @param _syncStatus The sync status of the resulting calendar.
     * @param _callback The callback to call containing the UserCalendar object that has been created
     */
    private void applyCalendarCreate(final @Nullable Integer _color, final int _calendarType, final String _calendarName, final Long _calendarStartTimeMillis, final Long _calendarEndTimeMillis, final int _syncStatus, final Callback<UserCalendar> _callback) {
        // Runs on the database operation queue, so creating the id and writing the calendar cannot
        // interleave with other queued database work.
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {

                //creates the resulting calendar
                int newCalendarId = ScheduleManager.this.dataBase.createUnusedNegativeUserCalendarIdRun();
                String uuid = UUID.randomUUID().toString();

                // A null color falls back to the app's branding color.
                int color = _color == null ? AppBranding.getBrandingColorForUIControl(ScheduleManager.this.service) : _color;
                // Millisecond bounds are stored as seconds. A null bound becomes -1 instead of
                // being divided; -1 / 1000 would give 0, which is a real timestamp.
                UserCalendar newCalendar = new UserCalendar(newCalendarId, ScheduleManager.this.service.getCurrentAppUserId(), _calendarType,
                        _calendarStartTimeMillis == null ? -1 : _calendarStartTimeMillis / 1000,
                        _calendarEndTimeMillis == null ? -1 : _calendarEndTimeMillis / 1000,
                        _calendarName,
                        uuid,
                        AndroidUtils.intColorToHexString(color));

                //adds it in the local DB
                ScheduleManager.this.dataBase.addOrUpdateUserCalendarRun(newCalendar);
                // The first argument 0 is the value used for calendars in this class. User events
                // use 1 and school courses use 2.
                ScheduleManager.this.dataBase.setSyncStatusRun(0, newCalendar.local_id, _syncStatus);

                //noties the listeners
                ScheduleManager.this.notifyUserCalendarAdded(newCalendar);

                //starts syncing with web-server
                ScheduleManager.this.service.scheduleSyncManager.startUpSync();

                //calls the callback if there is one
                if (_callback != null) {
                    // The callback gets the calendar after it has been stored and announced.
                    // Callers such as applyTodoCreateRun can therefore use its local_id at once.
                    _callback.result(newCalendar);
                }
            }
        });
    }

    /**
     * Applies the add of an exam time to a school course in the local db
     *
     * @param _examTime The exam time to add
     * @param _title The exam time title to use for its user event
     * @param _description The exam time description to use for its user event
     */
    private void applySchoolCourseExamTimeAddRun(SchoolCourseExamTime _examTime, String _title, String _description) {
        // The long literal makes the multiplication long, so a seconds value held in an int cannot
        // overflow. For example, 1,700,000,000 × 1000 does not fit in an int.
        long startTimeMillis =  _examTime.start_time * 1000L;
        long endTimeMillis =  _examTime.end_time * 1000L;
        // An exam without an end time gets a one-minute span (60,000 ms) after its start.
        if (_examTime.end_time == -1) {
            endTimeMillis = startTimeMillis + 60000L;
        }

        // Exams go into calendar 0 with no reminder (-1). The exam id and course id are stored as
        // the extra id and the ref id.
        this.applyUserEventCreate(
                0,
                UserEvent.UserEventType.SCHOOL_COURSE_EXAM,
                _title,
                _description,
                false,
                startTimeMillis,
                endTimeMillis,
                -1,
                null,
                _examTime.location,
                _examTime.latitude,
                _examTime.longitude,
                _examTime.id,
                _examTime.school_course_id,
                null);
    }

    /**
     * Applies the modification of a school course in the local db
     *
     * @param _schoolCourseId The id of the school course to modify
     * @param _timeSlotsToAdd The list of new time slots to add to the school course
     * @param _timeSlotsToRemoveIds The ids of the time slots to remove from the school course
     * @param _reminderBeforeTimeMillis The time in millis before each class to put the reminder
     */
    private void applySchoolCourseModifyRun(int _schoolCourseId, List<SchoolCourseTime> _timeSlotsToAdd, Set<Integer> _timeSlotsToRemoveIds, long _reminderBeforeTimeMillis) {
        // Called on the database queue by applySchoolCourseModify.
        SchoolCourse schoolCourse = this.dataBase.getSchoolCourseRun(_schoolCourseId);
        if (schoolCourse == null) {
            //the course is not in the local DB yet, take it from the service's course list
            schoolCourse = this.service.getSchoolCoursesById(_schoolCourseId);
            // An id known neither locally nor to the service is ignored.
            if (schoolCourse == null) { return; }

            //a course not yet in the local DB starts without any time slots
            schoolCourse.time_info.clear();
        }

        // The reminder setting is stored before the reminder is rebuilt.
        // updateReminderForSchoolCourse reads it back from the database.
        this.dataBase.updateSchoolCourseLocalInfo(schoolCourse.local_id, _reminderBeforeTimeMillis);

        // At this point the reminder is built from the current time slots.
        // applySchoolCourseTimeSlotChangesRun rebuilds it again once the slots have changed.
        this.updateReminderForSchoolCourse(schoolCourse);

        // Even with no slot change, the reminder setting may have changed, so cached views are
        // dropped and listeners are still told.
        if (_timeSlotsToRemoveIds.isEmpty() && _timeSlotsToAdd.isEmpty()) {
            //early return if there is no actual change
            this.dataBase.invalidateCache();
            this.notifySchoolCoursesChanged();
            return;
        }

        this.applySchoolCourseTimeSlotChangesRun(schoolCourse, _timeSlotsToAdd, _timeSlotsToRemoveIds);
    }

    /**
     * Applies the change of the time slots of a school course
     *
     * @param _schoolCourse The school course to apply the changes to
     * @param _timeSlotsToAdd The list of new time slots to add to the school course
     * @param _timeSlotsToRemoveIds The ids of the time slot to remove from the school course
     */
    private void applySchoolCourseTimeSlotChangesRun(SchoolCourse _schoolCourse, List<SchoolCourseTime> _timeSlotsToAdd, Set<Integer> _timeSlotsToRemoveIds) {
        // A null course is ignored.
        if (_schoolCourse == null) {
            return;
        }

        List<SchoolCourseTime> timeSlotsToDeleteList = new ArrayList<SchoolCourseTime>();
        // Walking from the end means that removing an item does not shift the indices still to be
        // visited.
        for (int timeIndex = _schoolCourse.time_info.size() - 1; timeIndex >= 0; --timeIndex) {
            SchoolCourseTime time = _schoolCourse.time_info.get(timeIndex);
            // A slot matches by either local_id or server id, so slots that have not been synced
            // yet can be removed too.
            if (_timeSlotsToRemoveIds.contains(time.local_id) || _timeSlotsToRemoveIds.contains(time.id)) {
                timeSlotsToDeleteList.add(_schoolCourse.time_info.remove(timeIndex));
            }
        }

        // New slots are appended after the removals, so a slot being both removed and added stays
        // in the list.
        _schoolCourse.time_info.addAll(_timeSlotsToAdd);

        //adds/update the school course in the local db
        this.dataBase.addOrUpdateSchoolCourseRun(_schoolCourse);

        this.updateReminderForSchoolCourse(_schoolCourse);

        // Marking the course pending protects it from removeRemotelyRemovedSchoolCourses until the
        // up-sync has finished.
        this.dataBase.setSyncStatusRun(2, _schoolCourse.local_id, SYNCING_STATUS_PENDING);

        //adds in the time_slots_to_sync db the time slots that need to be synced out
        List<SchoolCourseTime> timeSlotsToSyncOutList = new ArrayList<SchoolCourseTime>(_timeSlotsToAdd);
        // The removed slots go into the sync table as well, so their deletion reaches the
        // web-server.
        this.dataBase.addSyncSCTsRun(timeSlotsToSyncOutList, timeSlotsToDeleteList);

        //starts the sync
        this.invalidateCacheAndStartSync();

        //notifies the listeners
        this.notifySchoolCoursesChanged();
    }

    /**
     * Applies the creation of a todo in the local db
     *
     * @param _todoTitle The title to use for the todo
     * @param _todoDescription The description to use for the todo
     * @param _todoStartTimeMillis The start time in millis time to use for the todo
     * @param _reminderTimeBeforeEventMillis The time in millis before the start time to put the todo reminder
     * @param _courseId The id of the school course that the todo belongs to
     */
    private void applyTodoCreateRun(String _todoTitle, String _todoDescription, long _todoStartTimeMillis, long _reminderTimeBeforeEventMillis, int _courseId) {
        // Called on the database queue.
        int todoCalendarId = this.dataBase.getFirstTodoCalendarIdRun();

        if (todoCalendarId == 0) {
            //todo calendar does not exist, now create it
            this.applyCalendarCreate(null, UserCalendar.CALENDAR_TYPE_USER_TODO, "todos", null, null, SYNCING_STATUS_DOWN_SYNC, new Callback<UserCalendar>() {

                @Override
                public void result(@Nullable UserCalendar todoCalendar) {
                    if (todoCalendar == null) { return; }

                    ScheduleManager.this.applyTodoCreateRun2(todoCalendar.local_id, _todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _courseId);
                }
            });
        } else {
            this.applyTodoCreateRun2(todoCalendarId, _todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _courseId);
        }
    }

    private void applyTodoCreateRun2(int _todoCalendarId, String _todoTitle, String _todoDescription, long _todoStartTimeMillis, long _reminderTimeBeforeEventMillis, int _courseId) {
        this.applyUserEventCreate(_todoCalendarId,
                _courseId == 0 ? UserEvent.UserEventType.NORMAL_GENERIC_TODO : UserEvent.UserEventType.ASSIGNMENT_TODO,
                _todoTitle,
                _todoDescription,
                false,
                _todoStartTimeMillis,
                _todoStartTimeMillis,
                _reminderTimeBeforeEventMillis,
                null,
                null,
                null,
                null,
                _courseId,
                null,
                null);
    }

    /**
     * Applies the result of the subscription request of a user to a user calendar
     *
     * @param _calendarId The id of the calendar user has subscribed to
     * @param _resource The UserCalendar object resource holding the calendar information
     * @param _modifier The modifier currently blocking modification of the calendar
     */
    private void applyUserCalendarSubscribeRequestResult(final int _calendarId, final UserCalendar _resource, final Object _modifier) {
        // With no resource from the server, the only thing left to do is release the modifier so
        // the calendar can be modified again.
        if (_resource == null) {
            this.removeCalendarModifierObject(_calendarId, _modifier);
            return;
        }

        // Any failure while storing the calendar also releases the modifier. Otherwise
        // isCalendarModificationOnGoing would stay true for this calendar.
        try {
            this.applyUserCalendarSubscribeUpdateCalendar(_calendarId, _resource, _modifier);
        } catch (Throwable e) {
            e.printStackTrace();
            this.removeCalendarModifierObject(_calendarId, _modifier);
        }
    }

    /**
     *
     * @param calendarId The id of the calendar user has subscribed to
     * @param resource The UserCalendar object resource holding the calendar information
     * @param modifier The modifier that is currently blocking modification of the calendar
     * @throws JSONException
     */
    private void applyUserCalendarSubscribeUpdateCalendar(final int calendarId, final UserCalendar resource, final Object modifier) throws JSONException {
        // A second UserCalendar is built from the resource's JSON and written first. The resource
        // object itself is written later, after the events have been pulled.
        UserCalendar calendar = new UserCalendar(resource.toJSONObject(), true);

        this.dataBase.addOrUpdateUserCalendar(calendar, new Callback<Void>() {

            @Override
            public void result(@Nullable Void _val) {
                // Runs in the callback, after the calendar row has been written, so the events
                // pulled from the web-service have a calendar to attach to.
                ScheduleManager.this.service.scheduleSyncManager.updateDBUserEventsFromWSRun(calendarId);

                ScheduleManager.this.dataBase.addOrUpdateUserCalendar(resource, new Callback<Void>() {

                    @Override
                    public void result(@Nullable Void _val) {
                        // The modifier is released only after both writes and the event pull have
                        // finished.
                        ScheduleManager.this.removeCalendarModifierObject(calendarId, modifier);
                        ScheduleManager.this.notifyUserCalendarChanged(resource);

                        ScheduleManager.this.invalidateCacheAndStartSync();
                    }
                });
            }
        });
    }

    /**
     * Creates a user event with the desired information
     *
     * @param _calendarId The id of the user calendar to add the event in.
     * @param _eventType The type of the event
     * @param _eventTitle The title of the event
     * @param _eventDescription The description of the event
     * @param _isAllDay Whether the event is an all day event
     * @param _eventStartTimeMillis The start date of the event
     * @param _eventEndTimeMillis The end date of the event
     * @param _reminderTimeBeforeEventMillis The delay before the reminder of the event
     * @param _recurringTimeInfolist The recurring event information list
     * @param _locationDescription The location description
     * @param _latitude The latitude of the event
     * @param _longitude The longitude of the event
     * @param _extraId The extra id of the event
     * @param _refId The ref id of the event
     * @param _extraStatus The extra status of the event
     */
    private void applyUserEventCreate(final int _calendarId,
                                      final int _eventType,
                                      final String _eventTitle,
                                      final String _eventDescription,
                                      final boolean _isAllDay,
                                      final long _eventStartTimeMillis,
                                      final long _eventEndTimeMillis,
                                      final long _reminderTimeBeforeEventMillis,
                                      final List<RecurringTimeInformation> _recurringTimeInfolist,
                                      final String _locationDescription,
                                      final Double _latitude,
                                      final Double _longitude,
                                      final Integer _extraId,
                                      final Integer _refId,
                                      final Integer _extraStatus) {

        // Queued, so the id allocation and the write happen on the database queue.
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                ScheduleManager.this.applyUserEventCreateRun(
                        _calendarId,
                        _eventType,
                        _eventTitle,
                        _eventDescription,
                        null,
                        _isAllDay,
                        _eventStartTimeMillis,
                        _eventEndTimeMillis,
                        _reminderTimeBeforeEventMillis,
                        _recurringTimeInfolist,
                        _locationDescription,
                        _latitude,
                        _longitude,
                        _extraId,
                        _refId,
                        _extraStatus);
            }
        });
    }

    /**
     * Creates a user event with the desired information
     *
     * @param _calendarId The id of the user calendar to add the event in.
     * @param _eventType The type of the event
     * @param _eventTitle The title of the event
     * @param _eventDescription The description of the event
     * @param _eventImageUrl The image url of the event
     * @param _isAllDay Whether the event is an all day event
     * @param _eventStartTimeMillis The start date of the event
     * @param _eventEndTimeMillis The end date of the event
     * @param _reminderTimeBeforeEventMillis The delay before the reminder of the event
     * @param _recurringTimeInfolist The recurring event information list
     * @param _locationDescription The location description
     * @param _latitude The latitude of the event
     * @param _longitude The longitude of the event
     * @param _extraId The extra id of the event
     * @param _refId The ref id of the event
     * @param _extraStatus The extra status of the event
     */
    private void applyUserEventCreateRun(
            final int _calendarId,
            final int _eventType,
            final String _eventTitle,
            final String _eventDescription,
            final @Nullable String _eventImageUrl,
            final boolean _isAllDay,
            final long _eventStartTimeMillis,
            final long _eventEndTimeMillis,
            final long _reminderTimeBeforeEventMillis,
            List<RecurringTimeInformation> _recurringTimeInfolist,
            final String _locationDescription,
            final Double _latitude,
            final Double _longitude,
            final Integer _extraId,
            final Integer _refId,
            final Integer _extraStatus) {

        // A null recurrence list becomes empty, which makes the event non-recurring.
        if (_recurringTimeInfolist == null) {
            _recurringTimeInfolist = new ArrayList<RecurringTimeInformation>();
        }

        // Local events get a negative id until the web-server assigns one.
        // addOrUpdateUserEventsIfNotWaitingForUpSync never deletes ids of 0 or less.
        final int eventId = this.dataBase.createUnusedNegativeEventIdRun();

        // A missing extra id or ref id is stored as 0.
        int extraId = _extraId == null ? 0 : _extraId.intValue();
        int refId = _refId == null ? 0 : _refId.intValue();

        // Times are truncated to whole seconds, e.g. 1,500 ms becomes 1 s. A -1 reminder is kept
        // as -1, because -1 / 1000 would be 0, which means a reminder at the start time.
        UserEvent newEvent = new UserEvent(eventId, this.service.getCurrentAppUserId(), _calendarId,
                _eventStartTimeMillis / 1000,
                _eventEndTimeMillis / 1000,
                !_recurringTimeInfolist.isEmpty(),
                _isAllDay,
                _eventTitle,
                _eventDescription,
                _eventImageUrl,
                _locationDescription,
                _latitude == null ? 0 : _latitude.doubleValue(),
                _longitude == null ? 0 : _longitude.doubleValue(),
                _reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000,
                0,
                _eventType,
                extraId,
                refId,
                _extraStatus,
                _recurringTimeInfolist);


        // This one call stores the event, notifies listeners, sets the reminder, marks the event
        // pending and starts the sync.
        this.updateUserEventRun(newEvent);
    }

    /**
     * Applies the delete of a user event into the local DB
     *
     * @param _eventId The id of the event
     */
    private void applyUserEventDeleteRun(int _eventId) {
        //gets the event to delete (this call is important since we need to get the event to delete it for
        //the reminder manager if it's a special type user event)
        UserEvent eventToRemove = this.dataBase.getUserEventByIdRun(_eventId);

        // An event that is not in the database is ignored: nothing is deleted or notified. The
        // reminder below is keyed by extra_id for campus events and by the event id otherwise, the
        // same key updateReminderForUserEvent uses.
        if (eventToRemove == null) { return; }

        //deletes the event from the db
        this.dataBase.deleteUserEventRun(_eventId);

        //removes the reminder if there was one for the event
        this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(eventToRemove), eventToRemove.type == UserEvent.UserEventType.CAMPUS_EVENT ? eventToRemove.extra_id : _eventId);

        //notifies the listeners
        this.notifyUserEventRemoved(_eventId);
        // The deletion still has to reach the web-server, so a sync is started.
        this.invalidateCacheAndStartSync();
    }

    /**
     * Computes the day index for a GregorianCalendar date.
     * This index represents the position of the day compared to the first day used as
     * reference to index the week of the schedule
     *
     * @param gregorianCalendar The date
     * @return The index of the day
     */
    private int getDayIndex(GregorianCalendar gregorianCalendar) {
        // The offset is measured from firstDay's local midnight, so a date before firstDay gives a
        // negative offset.
        long timeOffsetMillis = gregorianCalendar.getTimeInMillis() - this.firstDay.getTimeInMillis();

        int secondInDay = 60 * 60 * 24;
        if (timeOffsetMillis % secondInDay == 0) {
            // Fast path. For example, an offset of 172,800,000 ms is 172,800 s, which gives day
            // index 2.
            return (int) ((timeOffsetMillis / 1000) / secondInDay) ;
        }

        // The date-by-date search compares calendar dates instead of dividing milliseconds, so the
        // result does not depend on how long each day lasted in milliseconds.
        return this.getDayIndexWithDichotomy(gregorianCalendar);
    }

    /**
     * Computes the day index for a GregorianCalendar date using a dichotomy search.
     * This index represents the position of the day compared to the first day used as
     * reference to index the week of the schedule
     *
     * @param gregorianCalendar The date
     * @return The index of the day
     */
    private int getDayIndexWithDichotomy(GregorianCalendar gregorianCalendar) {
        int firstDayYear = this.firstDay.get(Calendar.YEAR);
        int firstDayMonth = this.firstDay.get(Calendar.MONTH);
        int firstDayOfMonth = this.firstDay.get(Calendar.DAY_OF_MONTH);

        int startDayIndex = 0;
        // Binary search over day offsets from firstDay. The upper bound allows 366 days for each
        // year from firstDay's year up to the target's year, e.g. a target one calendar year later
        // gives 2 × 366 = 732.
        int endDayIndex = Math.abs(gregorianCalendar.get(Calendar.YEAR) - firstDayYear + 1) * 366;

        int currentDayIndex = 0;

        //dichotomy
        while (startDayIndex != endDayIndex) {
            // Integer division rounds the midpoint down, so when only one slot is left,
            // startDayIndex never changes. The one-slot case is handled below.
            currentDayIndex = (startDayIndex + endDayIndex) / 2;

            // GregorianCalendar is lenient by default, so a day of month past the month's end
            // rolls into later months. For example, a firstDay of January 28 plus 5 gives February
            // 2, which lets a plain offset walk across month and year ends.
            GregorianCalendar currentCalendar = new GregorianCalendar(firstDayYear, firstDayMonth, firstDayOfMonth + currentDayIndex);


            if (currentCalendar.after(gregorianCalendar)) {
                endDayIndex = currentDayIndex;
            } else if (currentCalendar.before(gregorianCalendar)) {
                // The target lies strictly between this date and the next one, i.e. it has a time
                // of day after midnight. With one slot left the loop would never shrink, so it
                // steps to the next index and stops.
                if (endDayIndex - startDayIndex == 1) { ++currentDayIndex; break; }

                startDayIndex = currentDayIndex;
            } else {
                break;
            }
        }

        return currentDayIndex;
    }

    /**
     * Notifies all schedule listeners that the schedule db cache has been invalidated
     */
    private void notifyScheduleDBCacheInvalidated() {
        this.fireer.scheduleDBCacheInvalidated();
    }

    /**
     * Notifies all schedule listeners that the schedule school courses have changed
     */
    private void notifySchoolCoursesChanged() {
        this.fireer.schoolCoursesChanged();
    }

    /**
     * Notifies all schedule listeners that a new calendar has been added
     * @param _addedCalendar The added calendar
     */
    private void notifyUserCalendarAdded(UserCalendar _addedCalendar) {
        this.fireer.userCalendarAdded(_addedCalendar);
    }

    /**
     * Notifies all schedule listeners that a calendar has been changed
     *
     * @param _changedCalendar The changed calendar
     */
    private void notifyUserCalendarChanged(@Nullable UserCalendar _changedCalendar) {
        // Null is accepted because the unsubscribe callback passes whatever the server returned.
        if (_changedCalendar == null) { return; }

        this.fireer.userCalendarChanged(_changedCalendar);
    }

    /**
     * Notifies all schedule listeners that a calendar has been removed
     *
     * @param _removedCalendarId The id of the removed calendar
     */
    private void notifyUserCalendarRemoved(int _removedCalendarId) {
        this.fireer.userCalendarRemoved(_removedCalendarId);
    }

    /**
     * Notifies all schedule listeners that a user event has changed
     *
     * @param _event The changed event
     */
    private void notifyUserEventChanged(UserEvent _event) {
        this.fireer.userEventChanged(_event);
    }

    /**
     * Notifies all schedule listeners that an event has been removed
     *
     * @param _eventId The id of the removed event
     */
    private void notifyUserEventRemoved(int _eventId) {
        this.fireer.userEventRemoved(_eventId);
    }

    /**
     * Removes a modifier object from a calendar.
     * This let thinks the calendar can be modified again by the app
     *
     * @param _calendarId The id of the calendar
     * @param _modifier The modifier
     */
    private void removeCalendarModifierObject(int _calendarId, Object _modifier) {
        // The counterpart of addCalendarModifierObject. The modifier is matched by equals, which
        // is identity for the plain Object instances used here.
        synchronized (this.currentCalendarModifiers) {
            List<Object> list = this.currentCalendarModifiers.get(_calendarId);

            // With no list recorded, an empty one is stored and no notification fires.
            if (list == null) {
                list = new ArrayList<Object>();
                this.currentCalendarModifiers.put(_calendarId, list);
            } else {
                list.remove(_modifier);

                // Listeners are told the modification ended only once the last modifier is gone.
                if (list.isEmpty()) {
                    this.fireer.calendarModificationOnGoing(_calendarId, false);
                }
            }
        }
    }

    /**
     * Updates the local reminder for a school course
     *
     * @param _schoolCourse The school course to update the reminder
     */
    private void updateReminderForSchoolCourse(final SchoolCourse _schoolCourse) {
        this.dataBase.getSchoolCourseReminderTime(_schoolCourse.local_id, new CallbackNN<Long>() {

            @Override
            public void result(@NonNull final Long _reminderBeforeTimeMillis) {

                ScheduleManager.this.dataBase.getSemestersListForSchoolCourse(_schoolCourse, new CallbackNN<List<UserCalendar>>() {

                    @Override
                    public void result(@NonNull List<UserCalendar> resultObject) {
                        // A course reminder needs at least one semester calendar and a reminder
                        // time other than -1. Otherwise it is removed.
                        boolean hasReminder = !resultObject.isEmpty() && _reminderBeforeTimeMillis != -1;


                        if (hasReminder) {
                            //add reminder
                            ScheduleManager.this.service.getReminderManager().addReminder(
                                    new RecurringReminderInfo(_schoolCourse.local_id,
                                            AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE,
                                            OLLAppConstants.getAppName(ScheduleManager.this.service),
                                            _schoolCourse.course_code,
                                            _reminderBeforeTimeMillis,
                                            SchoolCourseTime.schoolCourseTimeInformationListToQuadrupletList(resultObject, _schoolCourse.time_info, _reminderBeforeTimeMillis / 1000)));
                        } else {
                            //remove reminder
                            ScheduleManager.this.service.getReminderManager().removeReminder(AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE, _schoolCourse.local_id);
                        }

                    }
                });
            }
        });
    }

    /**
     * Updates the local reminder for a user event
     *
     * @param _userEvent The user event to update the reminder
     */
    private void updateReminderForUserEvent(UserEvent _userEvent) {
        // Events with a user id of 0 get no reminder handling at all: nothing is added and nothing
        // is removed.
        if (_userEvent == null || _userEvent.user_id == 0) { return; } //no reminders for user events without a user id

        this.updateReminderForUserEvent(_userEvent, _userEvent.alert_time);
    }

    /**
     * Updates the local reminder for a user event
     *
     * @param _userEvent The user event to update the reminder
     * @param _reminderTimeBeforeEventSeconds The time before the event to put the reminder in seconds
     */
    private void updateReminderForUserEvent(UserEvent _userEvent, long _reminderTimeBeforeEventSeconds) {
        if (_userEvent == null) { return; }

        // The event start is in seconds. The long literal keeps the product in long arithmetic.
        long eventStartTimeMillis = _userEvent.start * 1000L;

        // -1 means no reminder, in which case any existing reminder is removed below.
        boolean hasReminder = _reminderTimeBeforeEventSeconds != -1;
        // Campus event reminders are keyed by the campus event id, so deleting and recreating the
        // local copy keeps the same key.
        int reminderId = _userEvent.type == UserEvent.UserEventType.CAMPUS_EVENT ? _userEvent.extra_id : _userEvent.local_id;

        if (hasReminder) {
            if (_userEvent.is_recurring) {
                //add reminder
                this.service.getReminderManager().addReminder(
                        new RecurringReminderInfo(reminderId,
                                AbstractReminderInfo.REMINDER_TYPE_USER_EVENT,
                                OLLAppConstants.getAppName(this.service),
                                _userEvent.title,
                                _reminderTimeBeforeEventSeconds * 1000,
                                RecurringTimeInformation.recurringTimeInformationListToQuadrupletList(_userEvent, _userEvent.recurring_time_info, _reminderTimeBeforeEventSeconds)));
            } else {
                ReminderManager reminderManager = this.service.getReminderManager();

                // Fire time = start − lead time. For example, a start at 10:00 with 900 s gives
                // 10:00 minus 900,000 ms, i.e. 9:45.
                reminderManager.addReminder(
                        new OneShotReminderInfo(reminderId,
                                AbstractReminderInfo.getReminderTypeFromUserEvent(_userEvent),
                                OLLAppConstants.getAppName(this.service),
                                _userEvent.title,
                                eventStartTimeMillis - (_reminderTimeBeforeEventSeconds * 1000),
                                _reminderTimeBeforeEventSeconds * 1000));
            }
        } else {
            //remove reminder
            this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(_userEvent), reminderId);
        }
    }

    /**
     * Method that is called when a time-changed event occurred (date change, time change, or time zone change)
     * to update the local today and first day date
     */
    private void updateTodayAndFirstDay() {
        // Called from the constructor, from the time broadcasts, and on every minute tick. The
        // check below makes sure the cache is only invalidated when the calendar date has really
        // changed.
        GregorianCalendar newToday = new GregorianCalendar();

        int year = newToday.get(Calendar.YEAR);
        int month = newToday.get(Calendar.MONTH);
        int day = newToday.get(Calendar.DAY_OF_MONTH);

        // clear() drops the hour, minute, second and millisecond, so today is local midnight.
        // getCurrentHourOfDay and isToday both rely on this.
        newToday.clear();
        newToday.set(Calendar.YEAR,year);
        newToday.set(Calendar.MONTH,month);
        newToday.set(Calendar.DAY_OF_MONTH, day);

        // Only the year, month and day are compared. A minute tick or a time change within the
        // same day keeps the existing today and firstDay, and leaves the cache alone.
        if (this.today == null
                || newToday.get(Calendar.YEAR) != this.today.get(Calendar.YEAR)
                    || newToday.get(Calendar.MONTH) != this.today.get(Calendar.MONTH)
                        || newToday.get(Calendar.DAY_OF_MONTH) != this.today.get(Calendar.DAY_OF_MONTH)) {

            this.today = newToday;

            //set the first day to 364 days (52 weeks of 7 days) before today
            this.firstDay = new GregorianCalendar(this.today.get(Calendar.YEAR), this.today.get(Calendar.MONTH), this.today.get(Calendar.DAY_OF_MONTH) - (7 * NUM_WEEKS_BEFORE));

            //reset the start of the first day week to sunday
            while (this.firstDay.get(Calendar.DAY_OF_WEEK) != Calendar.SUNDAY) {
                // Setting DAY_OF_WEEK to one less moves one day earlier within the same week. A
                // Wednesday needs three steps to reach Sunday, so firstDay ends up between 364 and
                // 370 days before today.
                this.firstDay.set(Calendar.DAY_OF_WEEK, this.firstDay.get(Calendar.DAY_OF_WEEK) - 1);
            }

            // The constructor runs this before dataBase is assigned, and the time receiver can
            // also fire in that window, so the cache is only invalidated once the database exists.
            if (this.dataBase != null) {
                //invalidate the schedule cache
                this.dataBase.invalidateCache();
            }
        }
    }

    /**
     * Updates a user event in the local DB
     *
     * @param _userEvent The event to update
     */
    private void updateUserEventRun(UserEvent _userEvent) {

        //adds it in the local DB
        this.dataBase.addOrUpdateUserEventRun(_userEvent);

        //notifies listeners
        this.notifyUserEventChanged(_userEvent);
        // The reminder is derived from the event's stored alert_time.
        this.updateReminderForUserEvent(_userEvent);

        // Marking the event pending makes the next down-sync skip it instead of overwriting the
        // local change.
        this.dataBase.setSyncStatusRun(1, _userEvent.local_id, SYNCING_STATUS_PENDING);

        //invalidates cache and start sync
        this.invalidateCacheAndStartSync();
    }

    /**
     * Adding or removing a campus event from the schedule. With _add false the local copy is only
     * deleted.
     */
    public void addCampusEvent(final Event _event, final boolean _add, final Callback<Void> _callback) {
        if (_event == null) { return; }

        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                //display toast
                Activity currentActivity = ScheduleManager.this.service.getCurrentActivity();
                if (currentActivity != null) {
                    currentActivity.runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // Toasts must be shown on the UI thread, and this runnable runs on the
                            // database queue.
                            AndroidUtils.showShortToastMessage(ScheduleManager.this.service, _add ? R.string.added_to_schedule : R.string.removed_from_schedule);
                        }
                    });
                }

                // The type here must stay equal to the one passed to applyUserEventCreateRun
                // below, or the lookup will not find the earlier copy.
                UserEvent campusEvent = ScheduleManager.this.dataBase.getUserEventWithTypeAndExtraIdRun(3, _event.id);

                if (campusEvent != null) {
                    // Any existing copy is deleted first, so adding again replaces the copy
                    // instead of duplicating it.
                    ScheduleManager.this.applyUserEventDeleteRun(campusEvent.local_id);
                }

                if (_add) {
                    Double latitude = null, longitude = null;

                    // Coordinates of (0, 0) are treated as no location and stored as null.
                    if (_event.latitude != 0 || _event.longitude != 0) {
                        latitude = _event.latitude;
                        longitude = _event.longitude;
                    }

                    List<RecurringTimeInformation> recurringTimeInfoArr = new ArrayList<RecurringTimeInformation>();

                    // One hour: 1000 × 60 × 60 = 3,600,000 ms, stored as 3,600 s.
                    long alertTime = 1000 * 60 * 60;

                    ScheduleManager.this.applyUserEventCreateRun(0, 3, _event.title, _event.description, _event.getThumbImageUrl(), false, _event.start * 1000L, _event.end * 1000L, alertTime, recurringTimeInfoArr, Event.getLocationString(_event), latitude, longitude, _event.id, null, null);
                }

                _callback.result(null);
            }
        });

        this.invalidateCacheAndStartSync();
    }

    /**
     * Adds/update the specified user events in the local DB as long as they are not waiting for
     * up-sync with the web-server.
     * This method also deletes any user event for the same calendar that are in the local DB which
     * are not included in the specified user events list
     *
     * @param calendarId The id of the calendar
     * @param userEvents The user events list for the calendar
     */
    void addOrUpdateUserEventsIfNotWaitingForUpSync(final int calendarId, final List<UserEvent> userEvents) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                // Called on the database queue.
                List<UserEvent> eventList = ScheduleManager.this.dataBase.getAllUserEventsForCalendarIdRun(calendarId);

                // Every local event of the calendar starts out as a deletion candidate. Events
                // present in the incoming list are removed from this map below.
                Map<Integer, UserEvent> eventsToDelete = new TreeMap<Integer, UserEvent>();
                for (UserEvent eventToDelete : eventList) {
                    eventsToDelete.put(eventToDelete.id, eventToDelete);
                }

                for (UserEvent event : userEvents) {
                    // Keys are server ids, so an incoming event protects the local copy that has
                    // the same id.
                    eventsToDelete.remove(event.id);

                    // Looked up before any write so its local_id and sync status can be reused.
                    UserEvent oldEventVersion = ScheduleManager.this.dataBase.getUserEventByIdRun(event.id);

                    if (oldEventVersion != null) {
                        //if there was already an existing event with the same event id, we re-set its local id to the
                        //new event we're about to add, so the local_id keeps pointing to the same local db entry.
                        event.local_id = oldEventVersion.local_id;
                    }

                    // An event not yet on the device counts as fully synced and is always written.
                    int eventSyncingStatus = oldEventVersion == null ? SYNCING_STATUS_DONE : ScheduleManager.this.dataBase.getSyncStatusRun(1, oldEventVersion.local_id);

                    // Events with pending local changes are left alone so the up-sync can push
                    // them first.
                    if (eventSyncingStatus == SYNCING_STATUS_DONE) {
                        ScheduleManager.this.dataBase.addOrUpdateUserEventRun(event);

                        ScheduleManager.this.notifyUserEventChanged(event);
                        ScheduleManager.this.updateReminderForUserEvent(event);
                    }
                }


                // Whatever is left in the map is on the device but was not returned by the
                // web-server.
                for (Integer eventIdToDelete: eventsToDelete.keySet()) {
                    //loop for each event to delete

                    if (eventIdToDelete > 0) { //non-positive ids are local events not yet on the web-server
                        UserEvent eventToDelete = eventsToDelete.get(eventIdToDelete);

                        ScheduleManager.this.dataBase.deleteUserEventRun(eventIdToDelete, false);
                        // The reminder key follows the same rule as on create: extra_id for campus
                        // events, the event id otherwise.
                        ScheduleManager.this.service.getReminderManager().removeReminder(AbstractReminderInfo.getReminderTypeFromUserEvent(eventToDelete), eventToDelete.type == UserEvent.UserEventType.CAMPUS_EVENT ? eventToDelete.extra_id : eventIdToDelete.intValue());

                        ScheduleManager.this.notifyUserEventRemoved(eventIdToDelete);
                    }
                }
            }
        });
    }

    /**
     * Adds a schedule listener
     *
     * @param _listener The listener to add
     */
    public void addScheduleListener(OLLScheduleListener _listener) {
        this.fireer.addListener(_listener);
    }

    /**
     * Applies the calendar deletion to the local DB.
     *
     * @param _calendarId The id of the calendar to delete
     */
    public void applyCalendarDelete(final int _calendarId) {
        // Listeners are notified and the sync starts only after the local removal completes.
        this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {

            @Override
            public void result(@Nullable Void resultObject) {

                //notifies listeners
                ScheduleManager.this.notifyUserCalendarRemoved(_calendarId);

                //sync with web-server
                ScheduleManager.this.invalidateCacheAndStartSync();
            }
        });

        // Clears the school course reminders of courses that getTimelessCoursesList returns.
        this.removeTimelessSchoolCourseReminders();
    }

    /**
     * Applies the calendar modification to the local DB
     *
     * @param _calendarId The id of the calendar to modify
     * @param _color The color to give to the calendar
     * @param _calendarName The name to give to the calendar
     * @param _semesterStartTimeMillis The semester start time of the calendar in milliseconds unix time
     * @param _semesterEndTimeMillis The semester end time of the calendar in milliseconds unix time
     */
    public void applyCalendarModify(final int _calendarId, final int _color, final String _calendarName, final long _semesterStartTimeMillis, final long _semesterEndTimeMillis) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                //get old calendar object from the local DB
                final UserCalendar userCalendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
                // A calendar that no longer exists locally is ignored.
                if (userCalendar == null) { return; }

                //update calendar properties
                userCalendar.name = _calendarName;
                // -1 marks an unset bound and must not be divided; -1 / 1000 would be 0.
                userCalendar.active_from = _semesterStartTimeMillis == -1 ? -1 : _semesterStartTimeMillis / 1000;
                userCalendar.active_until = _semesterEndTimeMillis == -1 ? -1 : _semesterEndTimeMillis / 1000;
                userCalendar.color = AndroidUtils.intColorToHexString(_color);

                //update the calendar in the local database
                ScheduleManager.this.dataBase.addOrUpdateUserCalendar(userCalendar, new Callback<Void>() {

                    @Override
                    public void result(@Nullable Void resultObject) {
                        //set the calendar to be pending for up-sync
                        ScheduleManager.this.dataBase.setSyncStatusRun(0, userCalendar.local_id, SYNCING_STATUS_PENDING);

                        //notifies listeners
                        ScheduleManager.this.notifyUserCalendarChanged(userCalendar);

                        //sync with web-server
                        ScheduleManager.this.invalidateCacheAndStartSync();
                    }
                });
            }
        });
    }

    /**
     * Applies the creation of a new school course in the local database
     *
     * @param _schoolCourseCode The course code of the school course
     * @param _schoolCourseName The school course name
     * @param _schoolCourseDescription The school course description
     * @param _callback The callback containing the SchoolCourse object that has been created in the local db
     */
    public void applySchoolCourseCreate(final String _schoolCourseCode, final String _schoolCourseName, final String _schoolCourseDescription, final Callback<SchoolCourse> _callback) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                // School courses created on the device get a negative local id.
                // removeAllCustomSchoolCourseTimes relies on this to find them.
                int localId = ScheduleManager.this.dataBase.createUnusedNegativeSchoolCourseIdRun();
                SchoolCourse schoolCourse = new SchoolCourse(localId, _schoolCourseName, _schoolCourseCode, _schoolCourseDescription);

                ScheduleManager.this.dataBase.addOrUpdateSchoolCourseRun(schoolCourse);

                // The callback receives the stored course with its new negative local id.
                _callback.result(schoolCourse);
            }
        });
    }

    /**
     * Applies the deletion of a school course in the local DB
     *
     * @param _schoolCourseId The id of the school course to remove
     */
    public void applySchoolCourseDelete(final int _schoolCourseId) {
        this.dataBase.deleteSchoolCourse(_schoolCourseId, new Callback<List<Void>>() {

            @Override
            public void result(@Nullable List<Void> resultObject) {
                // Course reminders are keyed by the id passed in, removed after the local
                // deletion.
                ScheduleManager.this.service.getReminderManager().removeReminder(AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE, _schoolCourseId);

                //inform the listeners
                ScheduleManager.this.notifySchoolCoursesChanged();

                //sync with web-server
                ScheduleManager.this.invalidateCacheAndStartSync();
            }
        });



    }

    /**
     * Applies the adding of an exam time to a school course in the local db
     *
     * @param _examTime The exam time to add
     * @param _title The exam time title to use for its user event
     * @param _description The exam time description to use for its user event
     */
    public void applySchoolCourseExamTimeAdd(final SchoolCourseExamTime _examTime, final String _title, final String _description) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                ScheduleManager.this.applySchoolCourseExamTimeAddRun(_examTime, _title, _description);
            }
        });
    }

    /**
     * Applies the removal of an exam time to a school course in the local db
     *
     * @param _examTimeId The exam time id to remove
     */
    public void applySchoolCourseExamTimeRemove(final int _examTimeId) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                List<UserEvent> userEvents = ScheduleManager.this.dataBase.getUserEventsWithExtraIdRun(_examTimeId);
                // A missing exam event is ignored. Only the first event carrying this extra id is
                // deleted.
                if (userEvents.isEmpty()) { return; }

                ScheduleManager.this.applyUserEventDeleteRun(userEvents.get(0).local_id);
            }
        });
    }

    /**
     * Applies the modification of a school course in the local db
     *
     * @param _schoolCourseId The id of the school course to modify
     * @param _timeSlotsToAddList The list of new time slots to add to the school course
     * @param _timeSlotsToRemoveIdsSet The ids of the time slots to remove from the school course
     * @param _reminderBeforeTimeMillis The time in millis before each class to put the reminder
     */
    public void applySchoolCourseModify(final int _schoolCourseId, final List<SchoolCourseTime> _timeSlotsToAddList, final Set<Integer> _timeSlotsToRemoveIdsSet, final long _reminderBeforeTimeMillis) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                ScheduleManager.this.applySchoolCourseModifyRun(_schoolCourseId, _timeSlotsToAddList, _timeSlotsToRemoveIdsSet, _reminderBeforeTimeMillis);
            }
        });
    }

    /**
     * Applies the calendar creation.
     *
     * @param _color The color to give to the calendar (the branding color will be used
     *               instead if it's null)
     * @param _calendarName The name to give to the calendar
     * @param _startTimeMillis The start time of the calendar in milliseconds unix time
     * @param _endTimeMillis The end time of the calendar in milliseconds unix time
     */
    public void applySemesterCalendarCreate(@Nullable Integer _color, String _calendarName, Long _startTimeMillis, Long _endTimeMillis) {
        // Calendars created this way are marked pending, so they will be pushed to the web-server.
        this.applySemesterCalendarCreate(_color, _calendarName, _startTimeMillis, _endTimeMillis, SYNCING_STATUS_PENDING, null);
    }

    /**
     * Applies the calendar creation.
     * This method returns the client UserCalendar object that has been added in the local DB
     * through the _callBack object
     *
     * @param _color The color to give to the calendar (the branding color will be used
     *               instead if it's null)
     * @param _calendarName The name to give to the calendar
     * @param _startTimeMillis The start time of the calendar in milliseconds unix time
     * @param _endTimeMillis The end time of the calendar in milliseconds unix time
     * @param _syncStatus The sync status of the resulting calendar.
     * @param _callback The callback to call containing the UserCalendar object that has been created
     */
    public void applySemesterCalendarCreate(@Nullable Integer _color, String _calendarName, Long _startTimeMillis, Long _endTimeMillis, int _syncStatus, Callback<UserCalendar> _callback) {
        this.applyCalendarCreate(_color, UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES, _calendarName, _startTimeMillis, _endTimeMillis, _syncStatus, _callback);
    }

    /**
     * Applies the creation of a user event from a study session to the local db.
     *
     * @param _courseId The id of the school course that has been studied
     * @param _courseName The name of the school course that has been studied
     * @param _studyStartTimeMillis The time at which the study session started
     * @param _studyEndTimeMillis The time at which the study session ended
     */
    void applyStudySessionCreate(int _courseId, String _courseName, long _studyStartTimeMillis, long _studyEndTimeMillis) {
        // Study sessions have no reminder (-1). The course id is stored as the extra id.
        this.applyUserEventCreate(0, UserEvent.UserEventType.STUDY_USER_HANGOUT,
                this.service.getString(R.string.studied_x, _courseName),
                null,
                false,
                _studyStartTimeMillis, _studyEndTimeMillis,
                -1,
                null,
                null,
                null,
                null,
                _courseId,
                null,
                null);
    }

    /**
     * Applies the complete or not status of a todo in the local db
     *
     * @param _eventId The id of the todo to modify
     * @param _completed Whether the todo should be completed or not
     */
    public void applyTodoCompleted(final int _eventId, final boolean _completed) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
                if (userEvent == null) { return; }
                // extra_status holds 1 for completed and 0 for not completed.
                userEvent.extra_status = _completed ? 1 : 0;

                // Goes through the full update so the change is marked pending and synced.
                ScheduleManager.this.updateUserEventRun(userEvent);
            }
        });
    }

    /**
     * Applies the creation of a todo in the local db
     *
     * @param _todoTitle The title to use for the todo
     * @param _todoDescription The description to use for the todo
     * @param _todoStartTimeMillis The start time in millis time to use for the todo
     * @param _reminderTimeBeforeEventMillis The time in millis before the start time to put the todo reminder
     * @param _courseId The id of the school course that the todo belongs to
     */
    public void applyTodoCreate(final String _todoTitle, final String _todoDescription, final long _todoStartTimeMillis, final long _reminderTimeBeforeEventMillis, final int _courseId) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                ScheduleManager.this.applyTodoCreateRun(_todoTitle, _todoDescription, _todoStartTimeMillis, _reminderTimeBeforeEventMillis, _courseId);
            }
        });
    }

    /**
     * Applies the change of the color of a user calendar
     *
     * @param _calendarId The id of the calendar to modify
     * @param _color The new calendar color
     */
    public void applyUserCalendarColorChange(final int _calendarId, final int _color) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                final UserCalendar userCalendar = ScheduleManager.this.dataBase.getUserCalendarRun(_calendarId);
                if (userCalendar == null) { return; }

                //update the calendar object color
                userCalendar.color = AndroidUtils.intColorToHexString(_color);

                //update the calendar in the local database
                ScheduleManager.this.dataBase.addOrUpdateUserCalendar(userCalendar, new Callback<Void>() {

                    @Override
                    public void result(@Nullable Void resultObject) {
                        //set the calendar to be pending for up-sync
                        if (!UserCalendar.isReadOnlyCalendar(userCalendar.type)) {
                            //read only calendars are not marked for up-sync
                            ScheduleManager.this.dataBase.setSyncStatusRun(0, userCalendar.local_id, SYNCING_STATUS_PENDING);
                        }

                        //notifies listeners
                        ScheduleManager.this.notifyUserCalendarChanged(userCalendar);

                        //invalidates the cache
                        ScheduleManager.this.invalidateCache();
                    }
                });
            }
        });
    }

    /**
     *
     * Applies the subscription of a user to a user calendar
     *
     * @param _calendarId The id of the calendar to subscribe to
     */
    public void applyUserCalendarSubscribe(final int _calendarId) {
        // The toast is shown before the request is sent.
        AndroidUtils.showShortToastMessage(this.service, R.string.added_to_schedule);

        // Each call uses a fresh object, so finishing one operation removes only its own entry and
        // never another's.
        final Object modifier = new Object(); //object used to track the current modification on a given user calendar

        final PutRequestCallBack<UserCalendar> putCallback = new PutRequestCallBack<UserCalendar>() {

            @Override
            public void requestResult(UserCalendar _resource, int _errorCode, String _errorMessage) {
                ScheduleManager.this.applyUserCalendarSubscribeRequestResult(_calendarId, _resource, modifier);
            }
        };

        //add the modifier to make sure no modification will occur for this calendar
        this.addCalendarModifierObject(_calendarId, modifier);

        // The modifier is released in the request callback. On a null resource this happens in
        // applyUserCalendarSubscribeRequestResult, so a failed request does not leave the calendar
        // marked as modified.
        this.service.wsAPIBridge.putCalendarSubscribe(_calendarId, putCallback);
    }

    /**
     * Applies the unsubscription of a user from a user calendar
     *
     * @param _calendarId The id of the calendar to unsubscribe to
     */
    public void applyUserCalendarUnSubscribe(final int _calendarId) {
        // The toast is shown before any work is done, so it appears even if the request later
        // fails.
        AndroidUtils.showShortToastMessage(this.service, R.string.removed_from_schedule);

        final Object modifier = new Object(); //object used to track the current modification on a given user calendar

        //add the modifier to make sure no modification will occur for this calendar
        this.addCalendarModifierObject(_calendarId, modifier);

        // The calendar is removed locally first. The unsubscribe request is only sent once the
        // local removal has completed.
        this.dataBase.removeUserCalendar(_calendarId, new Callback<Void>() {

            @Override
            public void result(@Nullable Void resultObject) {
                ScheduleManager.this.service.wsAPIBridge.putCalendarUnSubscribe(_calendarId, new PutRequestCallBack<UserCalendar>() {

                    @Override
                    public void requestResult(UserCalendar _resource, int _errorCode, String _errorMessage) {
                        // The modifier is released on any request outcome.
                        // notifyUserCalendarChanged ignores a null resource, so a failed request
                        // only skips the notification.
                        ScheduleManager.this.removeCalendarModifierObject(_calendarId, modifier);

                        ScheduleManager.this.notifyUserCalendarChanged(_resource);
                        ScheduleManager.this.invalidateCacheAndStartSync();
                    }
                });
            }
        });
    }

    /**
     * Creates a user event with the desired information
     *
     * @param _eventType The type of the event
     * @param _eventTitle The title of the event
     * @param _eventDescription The description of the event
     * @param _isAllDay Whether the event is an all day event
     * @param _eventStartTimeMillis The start date of the event
     * @param _eventEndTimeMillis The end date of the event
     * @param _reminderTimeBeforeEventMillis The delay before the reminder of the event
     * @param _recurringTimeInfolist The recurring event information list
     * @param _locationDescription The location description
     * @param _latitude The latitude of the event
     * @param _longitude The longitude of the event
     * @param _extraId The extra id of the event
     */
    public void applyUserEventCreate(final int _eventType,
                                     final String _eventTitle,
                                     final String _eventDescription,
                                     final boolean _isAllDay,
                                     final long _eventStartTimeMillis,
                                     final long _eventEndTimeMillis,
                                     final long _reminderTimeBeforeEventMillis,
                                     final List<RecurringTimeInformation> _recurringTimeInfolist,
                                     final String _locationDescription,
                                     final Double _latitude,
                                     final Double _longitude,
                                     final Integer _extraId) {

        this.applyUserEventCreate(0,
                _eventType,
                _eventTitle,
                _eventDescription,
                _isAllDay,
                _eventStartTimeMillis,
                _eventEndTimeMillis,
                _reminderTimeBeforeEventMillis,
                _recurringTimeInfolist,
                _locationDescription,
                _latitude,
                _longitude,
                _extraId,
                null,
                null);
    }

    /**
     * Applies the deletion of a user event into the local DB
     *
     * @param _eventId The id of the event
     */
    public void applyUserEventDelete(final int _eventId) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                ScheduleManager.this.applyUserEventDeleteRun(_eventId);
            }
        });
    }

    /**
     * Applies the modification of a user event into the local DB
     *
     * @param _eventId The id of the event to modify
     * @param _eventTitle The title of the event
     * @param _eventDescription The description of the event
     * @param _isAllDay Whether the event is an all day event
     * @param _eventStartTimeMillis The start date of the event
     * @param _eventEndTimeMillis The end date of the event
     * @param _reminderTimeBeforeEventMillis The delay before the reminder of the event
     * @param _recurringTimeInfolist The recurring event information list
     * @param _locationDescription The location description
     * @param _latitude The latitude of the event
     * @param _longitude The longitude of the event
     * @param _extra_id The extra id of the event
     */
    public void applyUserEventModify(final int _eventId,
                                     final String _eventTitle,
                                     final String _eventDescription,
                                     final boolean _isAllDay,
                                     final long _eventStartTimeMillis,
                                     final long _eventEndTimeMillis,
                                     final long _reminderTimeBeforeEventMillis,
                                     final List<RecurringTimeInformation> _recurringTimeInfolist,
                                     final String _locationDescription,
                                     final Double _latitude,
                                     final Double _longitude,
                                     final Integer _extra_id) {

        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                List<RecurringTimeInformation> recurringTimeInfoList;

                // A null recurrence list clears the recurrence and makes the event non-recurring.
                if (_recurringTimeInfolist == null) {
                    recurringTimeInfoList = new ArrayList<RecurringTimeInformation>();
                } else {
                    recurringTimeInfoList = _recurringTimeInfolist;
                }

                UserEvent userEvent = ScheduleManager.this.dataBase.getUserEventByIdRun(_eventId);
                if (userEvent == null) { return; }

                userEvent.title = _eventTitle;
                userEvent.description = _eventDescription;
                userEvent.start = _eventStartTimeMillis / 1000;
                userEvent.end = _eventEndTimeMillis / 1000;
                // -1 is kept as the "no reminder" marker instead of being divided to 0.
                userEvent.alert_time = (_reminderTimeBeforeEventMillis != -1 ? _reminderTimeBeforeEventMillis / 1000 : -1);
                // A null location is stored as an empty string, while null coordinates become 0.
                userEvent.location = _locationDescription == null ? "" : _locationDescription;
                userEvent.latitude = _latitude == null ? 0 : _latitude.doubleValue();
                userEvent.longitude = _longitude == null ? 0 : _longitude.doubleValue();
                userEvent.is_recurring = !recurringTimeInfoList.isEmpty();
                userEvent.is_all_day = _isAllDay;
                userEvent.recurring_time_info = recurringTimeInfoList;

                // A null extra id leaves the existing one unchanged.
                if (_extra_id != null) {
                    userEvent.extra_id = _extra_id.intValue();
                }

                ScheduleManager.this.updateUserEventRun(userEvent);
            }
        });
    }

    /**
     * Applies the modification of the reminder time of a user event
     *
     * @param _userEventId The id of the user event
     * @param _reminderTimeBeforeEventMillis The time in milliseconds before the event to put the reminder
     */
    public void applyUserEventModifyReminder(final int _userEventId, final long _reminderTimeBeforeEventMillis) {
        this.dataBase.runOnDatabaseOperationQueue(new Runnable() {

            @Override
            public void run() {
                // Only the reminder is rebuilt. The event's alert_time and sync status stay as
                // they were. A missing event is ignored in updateReminderForUserEvent.
                ScheduleManager.this.updateReminderForUserEvent(
                        ScheduleManager.this.dataBase.getUserEventByIdRun(_userEventId),
                        _reminderTimeBeforeEventMillis == -1 ? -1 : _reminderTimeBeforeEventMillis / 1000);

            }
        });
    }

    /**
     * Fetches from the local DB the calendar list for the
     * current user
     *
     * @param _dbCallback The callback containing the calendars list for the current user
     */
    public void getAllCalendarsListFromLocalDB(final CallbackNN<List<UserCalendar>> _dbCallback) {
        this.dataBase.getAllCalendarsList(new CallbackNN<List<UserCalendar>>() {

            @Override
            public void result(@NonNull List<UserCalendar> resultObject) {
                _dbCallback.result(resultObject);
            }
        });
    }

    /**
     * Fetches from the web-service the full calendar list for the
     * current user.
     *
     * @param _back The callback receiving the calendars list
     */
    void getAllCalendarsListFromWS(GetRequestCallBack<ResourcesListResource<UserCalendar>> _back) {
        // Fetches the list page by page, with the page size and offset chosen by
        // getFullResourceList.
        this.service.wsAPIBridge.getFullResourceList(
                new SLMAPIBridge.FullResourceListFetcher<UserCalendar>() {

                    @Override
                    public void getResourceList(final int resourcesPerTask, final int offset, GetRequestCallBack<ResourcesListResource<UserCalendar>> back) {

                        ScheduleManager.this.service.wsAPIBridge.getCurrentUserCalendars(resourcesPerTask, offset, back);
                    }
                },
                _back);
    }

    /**
     * Asynchronously gets the exam time list from the local DB
     *
     * @param _dbCallback The callback object containing the exam time list
     */
    public void getAllExamTimes(CallbackNN<List<UserEvent>> _dbCallback) {
        this.dataBase.getAllExamTimes(_dbCallback);
    }

    /**
     * Asynchronously gets all user events that are related to a specific user calendar
     *
     * @param _calendarId The user calendar id
     * @param _dbCallback The callback object containing the user events list
     */
    public void getAllUserEventsForCalendarId(int _calendarId, CallbackNN<List<UserEvent>> _dbCallback) {
        this.dataBase.getAllUserEventsForCalendarId(_calendarId, _dbCallback);
    }

    /**
     * Gets a calendar of a given id in the local database
     *
     * @param _calendarId The id of the calendar to get
     * @param _callback The callback containing the UserCalendar object for the given id
     */
    public void getCalendar(int _calendarId, final Callback<UserCalendar> _callback) {

        this.dataBase.getCalendar(_calendarId, new Callback<UserCalendar>() {

            @Override
            public void result(@Nullable UserCalendar resultObject) {
                _callback.result(resultObject);
            }
        });

    }

    /**
     * Finds a campus event in the local database
     *
     * @param _eventId The id of the campus event
     * @param _callback The callback containing the corresponding user event object of the campus event
     */
    public void getCampusEventAsUserEvent(final int _eventId, final Callback<UserEvent> _callback) {
        this.dataBase.getUserEventWithTypeAndExtraId(3, _eventId, _callback);
    }

    /**
     * Returns the current hour of the day
     *
     * @return The current hour of the day
     */
    public double getCurrentHourOfDay() {
        // Hours since today's local midnight as a fraction. For example, 14:30 gives 52,200,000 /
        // 3,600,000 = 14.5.
        return (System.currentTimeMillis() - this.today.getTimeInMillis()) / (1000 * 60 * 60.0);
    }

    /**
     * Gets the day instance at a specific index
     *
     * @param _dayIndex The index of the day
     * @return The day instance at a specific index
     */
    public Day getDay(int _dayIndex) {
        // The index is added to firstDay's day of month, matching the offsets used by getDayIndex.
        return new Day(this.firstDay.get(Calendar.YEAR), this.firstDay.get(Calendar.MONTH), this.firstDay.get(Calendar.DAY_OF_MONTH) + _dayIndex);
    }

    /**
     * Returns the current number of days in the schedule
     *
     * @return The number of days in the schedule
     */
    public int getDayCount() {
        // 104 weeks × 7 = 728 days.
        return this.getWeekCount() * 7;
    }

    /**
     * Computes the day index for a given day
     *
     * @param day The day to compute the index for
     * @return The computed day index
     */
    public int getDayIndex(Day day) {
        return this.getDayIndex(day.getGregorianCalendar());
    }

    /**
     * Asynchronously fetches the list of user events belonging to a given school course.
     *
     * @param _courseId The id of the school course
     * @param _dbCallBack The callback object containing the user events list
     */
    public void getEventsListBySchoolCourseId(int _courseId, CallbackNN<List<UserEvent>> _dbCallBack) {
        this.dataBase.getEventsListBySchoolCourseId(_courseId, _dbCallBack);
    }

    /**
     * Asynchronously computes and returns the school course info for a school course id
     *
     * @param _schoolCourseId The id of the school course to fetch the school course info for
     * @param _callback The callback containing the school course info fetched
     */
    public void getSchoolCourseInfo(int _schoolCourseId, final Callback<SchoolCourseInfo> _callback) {
        this.dataBase.getSchoolCourseInfo(_schoolCourseId, new Callback<SchoolCourseInfo>() {

            @Override
            public void result(@Nullable SchoolCourseInfo _info) {
                _callback.result(_info);
            }
        });
    }

    /**
     * Returns the school course timer information of the school course currently being studied
     *
     * @return The school course timer information of the school course currently being studied
     */
    public SchoolCourseTimerInfo getSchoolCourseTimerInfo() {
        return this.service.getStudyTimerManager().getSchoolCourseTimerInfo();
    }

    /**
     * Asynchronously gets the school course list for the current user
     *
     * @param _dbCallback The callback object containing the school course list, sorted
     *                    with SchoolCourseInfo.COMPARATOR
     */
    public void getSchoolCoursesList(final Callback<List<SchoolCourseInfo>> _dbCallback) {
        this.dataBase.getCoursesList(new Callback<List<SchoolCourseInfo>>() {

            @Override
            public void result(@Nullable List<SchoolCourseInfo> resultObject) {
                if (resultObject != null) {
                    // Sorted in place. A null list is passed through unsorted.
                    Collections.sort(resultObject, SchoolCourseInfo.COMPARATOR);
                }

                _dbCallback.result(resultObject);
            }
        });
    }

    /**
     * Asynchronously gets the semester list for the current user
     *
     * @param _dbCallback The callback object containing the semesters list
     */
    public void getSemestersList(CallbackNN<List<UserCalendar>> _dbCallback) {
        this.dataBase.getSemestersList(new CallbackNN<List<UserCalendar>>() {

            @Override
            public void result(@NonNull List<UserCalendar> resultObject) {
                _dbCallback.result(resultObject);
            }
        });
    }

    /**
     * Gets and returns all past study sessions in the local DB for a specific school course
     * Using the specified callback
     *
     * @param _courseId The id of the school course to fetch the past study sessions for
     * @param _callback The callback object containing the school course past study sessions list
     *
     */
    public void getStudyHistory(int _courseId, Callback<List<UserEvent>> _callback) {
        this.dataBase.getAllStudySessionsForCourse(_courseId, _callback);
    }

    /**
     * Returns the current type of study timer that has been set up for the app
     *
     * @return The current type of study timer that has been set up for the app
     */
    public int getStudyTimerType() {
        return this.service.getSettingsManager().getStudyTimerType();
    }

    /**
     * Returns the current status of the web-server sync
     *
     * @return The current web-server sync status of the system
     */
    public int getSyncingStatus() {
        return this.service.scheduleSyncManager.getSyncingStatus();
    }

    /**
     * Gets today's Day instance
     *
     * @return Today's Day instance
     */
    public Day getTodaysDay() {
        return new Day(this.today.get(Calendar.YEAR), this.today.get(Calendar.MONTH), this.today.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Asynchronously gets and returns the todos for a specific day that are in the local DB.
     *
     * @param day The day to fetch the todos for
     * @param resultCallback The callback object containing the todos list
     */
    public void getTodos(Day day, CallbackNN<List<TodoEventInfo>> resultCallback) {
        this.dataBase.getTodosList(day, resultCallback);
    }

    /**
     * Asynchronously gets all the todos in the local DB.
     *
     * @param _dbCallBack The callback containing the todos list
     */
    public void getTodosList(Callback<List<TodoEventInfo>> _dbCallBack) {
        // A null course id means no course filter.
        this.getTodosListBySchoolCourseId(null, _dbCallBack);
    }

    /**
     * Asynchronously gets all the todos tagged for a specific calendar that are in the local DB.
     *
     * @param _calendarId If specified, limits the todos list for the specified calendar id. Null for no calendar filter
     * @param _dbCallBack The callback containing the todos list
     */
    public void getTodosListByCalendarId(final Integer _calendarId, final CallbackNN<List<TodoEventInfo>> _dbCallBack) {
        this.dataBase.getTodosListByCalendarId(_calendarId, new CallbackNN<List<TodoEventInfo>>() {

            @Override
            public void result(@NonNull List<TodoEventInfo> resultObject) {
                // The list is sorted in place before the caller receives it.
                Collections.sort(resultObject, TodoEventInfo.COMPARATOR);
                _dbCallBack.result(resultObject);
            }
        });
    }

    /**
     * Asynchronously gets all the todos tagged for a specific course that are in the local DB.
     *
     * @param _courseId If specified, limits the todos list for the specified course id. Null for no course filter
     * @param _dbCallBack The callback containing the todos list
     */
    public void getTodosListBySchoolCourseId(final Integer _courseId, final Callback<List<TodoEventInfo>> _dbCallBack) {
        this.dataBase.getTodosListBySchoolCourseId(_courseId, new CallbackNN<List<TodoEventInfo>>() {

            @Override
            public void result(@NonNull List<TodoEventInfo> resultObject) {
                Collections.sort(resultObject, TodoEventInfo.COMPARATOR);
                _dbCallBack.result(resultObject);
            }
        });
    }

    /**
     * Asynchronously gets and returns the upcoming campus events that are in the local DB.
     *
     * @param _callback The callback object containing the local DB upcoming campus events
     */
    public void getUpcomingCampusEvents(Callback<List<UserEvent>> _callback) {
        this.dataBase.getUpcomingCampusEvents(_callback);
    }

    /**
     * Asynchronously gets the user event having the desired event id
     *
     * @param _eventId The id of the event
     * @param _callback The callback containing the user event
     */
    public void getUserEventFromId(int _eventId, Callback<UserEvent> _callback) {
        this.dataBase.getUserEventFromId(_eventId, _callback);
    }

    /**
     * Returns the value of the reminder of a given type:id in milliseconds
     *
     * @param _id The id of the reminder to get the value for
     * @param _eventType The type of the user event the reminder belongs to
     * @param _callback The callback containing the reminder value in millis
     */
    public void getUserEventReminderTimeMillis(int _id, int _eventType, Callback<Long> _callback) {
        this.service.getReminderManager().getReminderValueMillis(AbstractReminderInfo.getReminderTypeFromUserEventType(_eventType), _id, _callback);
    }

    /**
     * Asynchronously gets the user events for a given day
     *
     * @param day The day to fetch the user events for
     * @param backgroundView The view used as background for the user event views
     * @param resultCallback The callback object containing the list of user event infos for the given day
     */
    public void getUserEvents(Day day, View backgroundView, CallbackNN<List<ScheduledEventInfo>> resultCallback) {
        this.dataBase.getUserEvents(this.service,
                this.service.getSettingsManager().getSourceSystemCalendarIds(),
                this.service.getSettingsManager().getUncheckedCalendarIds(),
                day,
                backgroundView,
                resultCallback);
    }

    /**
     * Asynchronously gets the user events count for a given day
     *
     * @param _schedule The day to fetch the user events for
     * @param _backgroundView The view used as background for the user event views
     * @param _resultCallback The callback object containing the user events count for the given day
     */
    public void getUserEventsCount(GregorianCalendar _schedule, View _backgroundView, CallbackNN<Integer> _resultCallback) {
        this.dataBase.getUserEventsCount(this.service,
                this.service.getSettingsManager().getSourceSystemCalendarIds(),
                this.service.getSettingsManager().getUncheckedCalendarIds(),
                _schedule,
                _backgroundView,
                _resultCallback);
    }

    /**
     * Gets a week instance at a specific index
     *
     * @param _weekIndex The index of the week
     * @return The week instance at a specific index
     */
    public Week getWeek(int _weekIndex) {
        // Week n starts at day index n × 7. Since firstDay is a Sunday, every week starts on a
        // Sunday.
        return new Week(this.getDay(_weekIndex * 7));
    }

    /**
     * Returns the current number of weeks in the schedule
     *
     * @return The number of weeks in the schedule
     */
    public int getWeekCount() {
        // 52 + 52 = 104 weeks, fixed whatever today is.
        return NUM_WEEKS_AFTER + NUM_WEEKS_BEFORE;
    }

    /**
     * Computes the week index for a given day
     *
     * @param day The week day to compute the index for
     * @return The computed week index
     */
    public int getWeekIndex(Day day) {
        // Integer division: day index 10 falls in week 1.
        return this.getDayIndex(day) / 7;
    }

    /**
     * Invalidates the schedule DB cache
     */
    public void invalidateCache() {
        this.dataBase.invalidateCache();
    }

    /**
     * Invalidates the schedule DB cache
     * and starts syncing with the web service
     */
    public void invalidateCacheAndStartSync() {
        this.dataBase.invalidateCache();
        // Dropping the cache first means views reload even before the up-sync finishes.
        this.service.scheduleSyncManager.startUpSync();
    }

    /**
     * Check if a modification process is currently taking place on a distant
     * calendar represented by its calendar id
     *
     * @param _calendarId The id of the calendar
     * @return Whether modification is ongoing
     */
    public boolean isCalendarModificationOnGoing(int _calendarId) {
        synchronized (this.currentCalendarModifiers) {
            List<Object> list = this.currentCalendarModifiers.get(_calendarId);

            // A calendar with no entry, or with an empty list, counts as not being modified.
            return list != null && !list.isEmpty();
        }
    }

    /**
     * Checks if course times can be edited by the user
     * (if there is no academic account info registered for the courses)
     *
     * @return true if course times can be edited by the user
     */
    public boolean isCustomCourseTimesEnabled() {
        // Course times are editable only when no academic account info is registered for courses.
        return this.service.getAcademicAccountManager().getCoursesAcademicAccountInfo() == null;
    }

    /**
     * Returns if the given day is today
     *
     * @param day The day to test
     * @return if the given day is today
     */
    public boolean isToday(GregorianCalendar day) {
        // GregorianCalendar.equals needs the same instant and the same calendar settings, so only
        // a date at local midnight with the default settings matches.
        return this.today.equals(day);
    }

    /**
     * Notifies all listeners that the syncing status of the schedule has changed
     */
    void notifySyncingStatusChanged() {
        this.fireer.syncingStatusChanged();
    }

    /**
     * Method used to release any resources or listeners when the app is destroyed
     */
    void onDestroy() {
        //unregister the time update receiver
        this.service.unregisterReceiver(this.timeChangedReceiver);
    }

    @Override
    void onUserLogout() {
        // Cached data belongs to the logged-out user and is dropped.
        this.dataBase.invalidateCache();
    }

    /**
     * Tells the study timer system to pause any currently ongoing
     * school course studying
     */
    public void pauseStudyingSchoolCourse() {
        this.service.getStudyTimerManager().pauseStudyingSchoolCourse();
    }

    /**
     * Removes all local custom school course times.
     */
    void removeAllCustomSchoolCourseTimes() {
        this.dataBase.getAllCalendarsList(new CallbackNN<List<UserCalendar>>() {

            @Override
            public void result(@NonNull List<UserCalendar> resultObject) {
                //first remove all semester calendars
                for (UserCalendar calendar : resultObject) {
                    // Only semester calendars are removed. Other calendar types are kept.
                    if (calendar != null && calendar.type == UserCalendar.CALENDAR_TYPE_SCHOOL_COURSES) {
                        ScheduleManager.this.dataBase.removeUserCalendarRun(calendar.local_id);
                    }
                }

                //next get all school course list to delete all offline school course
                for (SchoolCourseInfo course: ScheduleManager.this.dataBase.getAllSchoolCourseInfosRun()) {
                    // A negative local_id marks a course created on the device.
                    if (course.course.local_id < 0) {
                        ScheduleManager.this.dataBase.deleteSchoolCourseRun(course.course.local_id);
                    }
                }
            }
        });
    }

    /**
     * Removes the school courses in the local DB that are not in the specified list of existing school courses
     *
     * @param userSchoolCourseList The existing school courses to keep
     */
    void removeRemotelyRemovedSchoolCourses(List<SchoolCourse> userSchoolCourseList) {
        Set<Integer> existingSchoolCourseToKeeps = new TreeSet<Integer>();

        for (SchoolCourse course : userSchoolCourseList) {
            // Server ids of the courses the web-server still reports.
            existingSchoolCourseToKeeps.add(course.id);
        }

        for (SchoolCourse localSchoolCourse : this.dataBase.getSchoolCourseListRun()) {
            // Courses with an id of 0 or less exist only on the device and are never removed here.
            if (localSchoolCourse.id > 0 && !existingSchoolCourseToKeeps.contains(localSchoolCourse.id)) {

                //if the school course is not waiting for up-sync, we can remove it
                if (this.dataBase.getSyncStatusRun(2, localSchoolCourse.local_id) == SYNCING_STATUS_DONE) {
                    this.dataBase.deleteSchoolCourseRun(localSchoolCourse.local_id);
                    this.service.getReminderManager().removeReminder(AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE, localSchoolCourse.local_id);
                }
            }
        }
    }

    /**
     * Removes a schedule listener
     *
     * @param _listener The listener to remove
     */
    public void removeScheduleListener(OLLScheduleListener _listener) {
        this.fireer.removeListener(_listener);
    }

    /**
     * Removes local school course reminders that does not have any time information associated
     */
    void removeTimelessSchoolCourseReminders() {
        this.dataBase.getTimelessCoursesList(new Callback<List<SchoolCourse>>() {

            @Override
            public void result(@Nullable List<SchoolCourse> resultObject) {
                // A null list means there is nothing to clear.
                if (resultObject == null) { return; }

                for (SchoolCourse course : resultObject) {
                    if (course == null) { continue; }
                    // Reminders are keyed by the course's local_id, the same key used when they
                    // are added.
                    ScheduleManager.this.service.getReminderManager().removeReminder(AbstractReminderInfo.REMINDER_TYPE_SCHOOL_COURSE, course.local_id);
                }
            }
        });
    }

    /**
     * Tells the study timer system to resume any stopped
     * school course studying
     */
    public void resumeStudyingSchoolCourse() {
        this.service.getStudyTimerManager().resumeStudyingSchoolCourse();
    }

    /**
     * Allows to set the type of study timer to apply
     *
     * @param _type The type of study timer
     */
    public void setStudyTimerType(int _type) {
        this.service.getSettingsManager().setStudyTimerType(_type);
    }

    /**
     * Synchronizes any change in the local database with the web-server and
     * updates local database with new or updated resources from the web-server
     */
    public void startFullSync() {
        this.service.scheduleSyncManager.startFullSync();
    }

    /**
     * Starts studying the specified school course with the study timer
     *
     * @param courseId The id of the course that is being studied
     * @param _courseName The name of the course that is being studied
     */
    public void startStudyingSchoolCourse(int courseId, String _courseName) {
        this.service.getStudyTimerManager().startStudyingSchoolCourse(courseId, _courseName);
    }

    /**
     * Will stop the ongoing studying of a school course
     * if there is one
     */
    public void stopStudyingSchoolCourse() {
        this.service.getStudyTimerManager().stopStudyingSchoolCourse();
    }
}
