/*
 * Reads, inserts and updates rows of the platform calendar events table, and carries one event's
 * columns as a value object. A static counter assigns each column's cursor index in declaration
 * order. The nested EventColumns class holds the matching column names and projection, and
 * createFromCursor reads a row from a cursor built with that projection. Writes go the other way:
 * createContentValues turns an event back into column values, which insertSystemEventInfo and
 * updateSystemEventInfo pass to the content resolver.
 */
package com.dravizo.androidutils.systemcalendars;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

/**
 * Class incapsulates all the information about an event in the system calendar on the user's device
 */
public class SystemEventInfo {

    /**
     * Counter used during static initialisation. Each PROJECTION_*_INDEX below takes its current
     * value and advances it, so the indices run from 0 to 14 in declaration order. Moving one
     * declaration shifts every index after it.
     */
    private static int projectionIndex = 0;

    /**
     * These indices must follow the order of EventColumns.EVENT_PROJECTION. For example,
     * PROJECTION_DTSTART_INDEX is the seventh post-increment, which gives 6, matching DTSTART at
     * position 6 in the array. A new column must be appended at the same position in both lists.
     */
    private static final int PROJECTION_ID_INDEX = projectionIndex++;
    private static final int PROJECTION_CALENDAR_ID_INDEX = projectionIndex++;
    private static final int PROJECTION_TITLE_INDEX = projectionIndex++;
    private static final int PROJECTION_DESCRIPTION_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_LOCATION_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_COLOR_INDEX = projectionIndex++;
    private static final int PROJECTION_DTSTART_INDEX = projectionIndex++;
    private static final int PROJECTION_DTEND_INDEX = projectionIndex++;
    private static final int PROJECTION_EVENT_TIMEZONE_INDEX = projectionIndex++;
    private static final int PROJECTION_ALL_DAY_INDEX = projectionIndex++;
    private static final int PROJECTION_RRULE_INDEX = projectionIndex++;
    private static final int PROJECTION_DURATION_INDEX = projectionIndex++;
    private static final int PROJECTION_LAST_DATE = projectionIndex++;
    private static final int PROJECTION_CUSTOM_APP_PACKAGE_INDEX = projectionIndex++;
    private static final int PROJECTION_CUSTOM_APP_URI_INDEX = projectionIndex++;

    /**
     * A nested static class, so its names and projection are computed the first time it is
     * touched. They come from calling the outer class's private version-switching getters.
     */
    public static class EventColumns {

        /**
         * Unlike the other names, ID uses the platform constant on every SDK level, with no
         * literal fallback.
         */
        public static final String ID = CalendarContract.Events._ID;
        public static final String CALENDAR_ID = getCalendarContractEventCalendarId();
        public static final String TITLE = getCalendarContractEventTitle();
        public static final String DESCRIPTION = getCalendarContractEventDescription();
        public static final String EVENT_LOCATION = getCalendarContractEventLocation();
        public static final String EVENT_COLOR = getCalendarContractEventColor();

        public static final String DTSTART = getCalendarContractEventDtstart();
        public static final String DTEND = getCalendarContractEventDtend();
        public static final String EVENT_TIMEZONE = getCalendarContractEventTimezone();
        public static final String ALL_DAY = getCalendarContractEventAllDay();
        public static final String RRULE = getCalendarContractEventRRule();
        public static final String DURATION = getCalendarContractEventDuration();
        public static final String LAST_DATE = getCalendarContractEventLastDate();

        public static final String CUSTOM_APP_PACKAGE = getCalendarContractEventAppPackage();
        public static final String CUSTOM_APP_URI = getCalendarContractEventAppURI();


        /**
         * This order sets the cursor column positions that createFromCursor reads through the
         * PROJECTION_*_INDEX constants, so the two lists must stay in step.
         */
        public static final String[] EVENT_PROJECTION = new String[] {
            ID,                    // 0
            CALENDAR_ID,           // 1
            TITLE,                 // 2
            DESCRIPTION,           // 3
            EVENT_LOCATION,        // 4
            EVENT_COLOR,           // 5

            DTSTART,               // 6
            DTEND,                 // 7
            EVENT_TIMEZONE,        // 8
            ALL_DAY,               // 9
            RRULE,                 // 10
            DURATION,              // 11
            LAST_DATE,             // 12

            CUSTOM_APP_PACKAGE,    // 13
            CUSTOM_APP_URI         // 14
        };
    }


    /**
     * The events URI switches at Ice Cream Sandwich, while the column names below switch at Jelly
     * Bean. On API levels in between, the platform URI is therefore paired with the literal column
     * names.
     */
    public static Uri getCalendarEventsContentUri(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.Events.CONTENT_URI;
        }
        else{
            return Uri.parse("content://com.android.calendar/events");
        }
    }

    /**
     * Each getter below returns the platform constant when the running SDK level allows it, and
     * otherwise a fixed literal. That literal must equal the provider's column name for reads and
     * writes to line up.
     */
    @NonNull
    private static String getCalendarContractEventCalendarId() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.CALENDAR_ID;
        }
        else{
            return "calendar_id";
        }
    }

    @NonNull
    private static String getCalendarContractEventTitle() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.TITLE;
        }
        else{
            return "title";
        }
    }

    @NonNull
    private static String getCalendarContractEventDescription() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DESCRIPTION;
        }
        else{
            return "description";
        }
    }

    @NonNull
    private static String getCalendarContractEventLocation() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_LOCATION;
        }
        else{
            return "eventLocation";
        }
    }

    @NonNull
    private static String getCalendarContractEventColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_COLOR;
        }
        else{
            return "eventColor";
        }
    }

    @NonNull
    private static String getCalendarContractEventDtstart() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DTSTART;
        }
        else{
            return "dtstart";
        }
    }

    @NonNull
    private static String getCalendarContractEventDtend() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DTEND;
        }
        else{
            return "dtend";
        }
    }

    @NonNull
    private static String getCalendarContractEventTimezone() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.EVENT_TIMEZONE;
        }
        else{
            return "eventTimezone";
        }
    }

    @NonNull
    private static String getCalendarContractEventAllDay() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.ALL_DAY;
        }
        else{
            return "allDay";
        }
    }

    @NonNull
    private static String getCalendarContractEventRRule() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.RRULE;
        }
        else{
            return "rrule";
        }
    }

    @NonNull
    private static String getCalendarContractEventDuration() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.DURATION;
        }
        else{
            return "duration";
        }
    }

    @NonNull
    private static String getCalendarContractEventLastDate() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.LAST_DATE;
        }
        else{
            return "lastDate";
        }
    }

    @NonNull
    private static String getCalendarContractEventAppPackage() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.CUSTOM_APP_PACKAGE;
        }
        else{
            return "customAppPackage";
        }
    }

    @NonNull
    private static String getCalendarContractEventAppURI() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return CalendarContract.Events.CUSTOM_APP_URI;
        }
        else{
            return "customAppUri";
        }
    }

    /**
     * The cursor must be positioned on a row of a query made with EVENT_PROJECTION, such as one
     * from createCursorForSystemEventInfo. This method only reads the cursor; it never moves or
     * closes it.
     */
    @NonNull
    public static SystemEventInfo createFromCursor(Cursor c){
        final long id = c.getLong(PROJECTION_ID_INDEX);
        final long calendarId = c.getLong(PROJECTION_CALENDAR_ID_INDEX);
        final String title = c.getString(PROJECTION_TITLE_INDEX);
        final String description = c.getString(PROJECTION_DESCRIPTION_INDEX);
        final String locationString = c.getString(PROJECTION_EVENT_LOCATION_INDEX);
        // The colour is read as a number, but that number alone does not show whether the column
        // was null. The flag set below records that separately.
        final long color = c.getLong(PROJECTION_EVENT_COLOR_INDEX);
        final long dtstart = c.getLong(PROJECTION_DTSTART_INDEX);
        final long dtend = c.getLong(PROJECTION_DTEND_INDEX);
        final String eventTimezone = c.getString(PROJECTION_EVENT_TIMEZONE_INDEX);
        final long allDay = c.getLong(PROJECTION_ALL_DAY_INDEX);
        final String rrule = c.getString(PROJECTION_RRULE_INDEX);
        final String duration = c.getString(PROJECTION_DURATION_INDEX);
        final Long lastDate = c.getLong(PROJECTION_LAST_DATE);
        final String customAppPackageName = c.getString(PROJECTION_CUSTOM_APP_PACKAGE_INDEX);
        final String customAppUri = c.getString(PROJECTION_CUSTOM_APP_URI_INDEX);
        final SystemEventInfo event = new SystemEventInfo(id, calendarId, title, description, locationString, color,
                                   dtstart, dtend, eventTimezone, allDay, rrule, duration, lastDate,
                                   customAppPackageName, customAppUri);
        // Set after construction because the constructor has no parameter for it.
        // createContentValues checks this flag and writes a null colour instead of the number read
        // above, so a row with no colour stays without one when written back.
        event.colorIsNull = c.isNull(PROJECTION_EVENT_COLOR_INDEX);
        return event;
    }

    /*
    * Event properties
    */
    public final long id;
    public final long calendarId;
    public final String title;
    public final String description;
    /**
     * Private fields like this one are read only by createContentValues; outside this class, only
     * the public fields are visible.
     */
    private final String locationString;
    private final long color;
    /**
     * Not final, and set only by createFromCursor. An event built directly with the public
     * constructor keeps false, so its color value is always written.
     */
    private boolean colorIsNull;
    public final long dtstart;
    public final long dtend;
    private final String eventTimezone;
    public final long allDay;
    public final String rrule;
    private final String duration;
    private final Long lastDate;
    public final String customAppPackageName;
    public final String customAppUri;

    /*
    * Constructor
    */

    public SystemEventInfo(long id, long calendarId, String title, String description, String locationString, long color, long dtstart,
                           long dtend, String eventTimezone, long allDay, String rrule, String duration, Long lastDate,
                           String customAppPackageName, String customAppUri){
      super();
      this.id = id;
      this.calendarId = calendarId;
      this.title = title;
      this.description = description;
      this.locationString = locationString;
      this.color = color;
      this.dtstart = dtstart;
      this.dtend = dtend;
      this.eventTimezone = eventTimezone;
      this.allDay = allDay;
      this.rrule = rrule;
      this.duration = duration;
      this.lastDate = lastDate;
      this.customAppPackageName = customAppPackageName;
      this.customAppUri = customAppUri;
    }

    // db management
    public static void insertSystemEventInfo(Context ctx, @NonNull Long calendarId, SystemEventInfo event) {

        // The calendarId argument decides which calendar the new row belongs to, because
        // createContentValues writes the parameter rather than event.calendarId.
        final ContentResolver resolver = ctx.getContentResolver();
        final ContentValues values = createContentValues(calendarId, event);

        resolver.insert(SystemEventInfo.getCalendarEventsContentUri(), values);
    }

    /**
     * Builds the full column set shared by insert and update. An update therefore overwrites every
     * listed column, nulls included, not only the changed ones. The ID column is not included.
     */
    @NonNull
    private static ContentValues createContentValues(@NonNull Long calendarId, SystemEventInfo event) {
        ContentValues values = new ContentValues();
        values.put(SystemEventInfo.EventColumns.CALENDAR_ID, calendarId);
        values.put(SystemEventInfo.EventColumns.TITLE, event.title);
        values.put(SystemEventInfo.EventColumns.DESCRIPTION, event.description);
        values.put(SystemEventInfo.EventColumns.EVENT_LOCATION, event.locationString);
        // For example, an event read from a row with no colour has colorIsNull true and gets an
        // explicit null. One read from a row whose colour is 255 gets 255.
        if (event.colorIsNull) {
            values.putNull(SystemEventInfo.EventColumns.EVENT_COLOR);
        }
        else {
            values.put(SystemEventInfo.EventColumns.EVENT_COLOR, event.color);
        }
        values.put(SystemEventInfo.EventColumns.DTSTART, event.dtstart);
        // DTEND is only set when the event has no duration; otherwise the duration is stored instead
        if (Utils.isStringNullOrEmpty(event.duration)){
            // For example, a duration of "" writes the stored dtend. A duration of "P1D" takes the
            // branch below, which writes a null DTEND and keeps the duration.
            values.put(SystemEventInfo.EventColumns.DTEND, event.dtend);
        }
        else {
            // The cast selects a single put overload. A bare null matches several of
            // ContentValues' typed put methods and would not compile.
            values.put(SystemEventInfo.EventColumns.DTEND, (String) null);
        }
        values.put(SystemEventInfo.EventColumns.EVENT_TIMEZONE, event.eventTimezone);
        values.put(SystemEventInfo.EventColumns.ALL_DAY, event.allDay);
        values.put(SystemEventInfo.EventColumns.RRULE, event.rrule);
        // Uses the same emptiness test as above, so only one of DTEND and DURATION gets a non-null
        // value from these two checks. An empty duration string is stored as null, not as "".
        values.put(SystemEventInfo.EventColumns.DURATION, Utils.isStringNullOrEmpty(event.duration) ? (String) null : event.duration);
        values.put(SystemEventInfo.EventColumns.LAST_DATE, event.lastDate);
        values.put(SystemEventInfo.EventColumns.CUSTOM_APP_PACKAGE, event.customAppPackageName);
        values.put(SystemEventInfo.EventColumns.CUSTOM_APP_URI, event.customAppUri);
        return values;
    }

    /**
     * The selection goes to the provider with no arguments, so any values must already be embedded
     * in the string. A null selection returns every event visible to the app. The result may be
     * null, and the caller must close any cursor it gets.
     */
    @Nullable
    public static Cursor createCursorForSystemEventInfo(Context ctx, String selection) {
        ContentResolver cr = ctx.getContentResolver();
        return cr.query(getCalendarEventsContentUri(), SystemEventInfo.EventColumns.EVENT_PROJECTION, selection, null, null);
    }

    /**
     * Rewrites every column from createContentValues on the row whose id is eventRowId. That row's
     * calendar becomes calendarRowId, even if it differs from the current one.
     */
    public static void updateSystemEventInfo(Context ctx, Long calendarRowId, Long eventRowId, SystemEventInfo event) {
        final ContentResolver resolver = ctx.getContentResolver();
        final ContentValues values = createContentValues(calendarRowId, event);
        // Builds a literal clause such as "_id = 42" for an eventRowId of 42, with no selection
        // arguments. The id is the table key, so at most one row matches. A null eventRowId gives
        // "_id = null", which matches no row.
        final String selection = SystemEventInfo.EventColumns.ID + " = " + eventRowId;
        // The count of updated rows that the resolver returns is not passed back to the caller.
        resolver.update(SystemEventInfo.getCalendarEventsContentUri(), values, selection, null);
    }
}
