/*
 * Reads the device's calendar list through the calendar content provider and turns each cursor row
 * into an immutable value object. Static getters supply the provider's column names, URI and
 * constants: the platform constants on Ice Cream Sandwich and later, and fixed literals on older
 * releases. Those names build one fixed projection that both cursor factories query with.
 * createFromCursor then reads the current row by position, so the projection order and the index
 * constants must change together.
 */
package com.dravizo.androidutils.systemcalendars;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Calendars;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

/**
 * The constructor is private, so instances come only from createFromCursor. Every field is final,
 * so a value shows the row as it was when read and is never refreshed.
 */
public class SystemCalendarInfo {

    /**
     * Projection array. Getting code index from projection
     */
    @NonNull private static final String[] CALENDAR_PROJECTION = {
        CalendarContract.Calendars._ID,                           // 0
        SystemCalendarInfo.getCalendarContractAccountName(),      // 1
        SystemCalendarInfo.getCalendarContractAccountType(),      // 2
        SystemCalendarInfo.getCalendarContractName(),             // 3
        SystemCalendarInfo.getCalendarContractCalendarDisplayName(), // 4
        SystemCalendarInfo.getCalendarContractCalendarColor(), // 5
    };

    /**
     * Each index is the position of a column in CALENDAR_PROJECTION. Reordering or inserting a
     * projection entry without renumbering these makes createFromCursor read the wrong column into
     * each field.
     */
    private static final int PROJECTION_ID_INDEX = 0;
    private static final int PROJECTION_ACCOUNT_NAME_INDEX = 1;
    private static final int PROJECTION_ACCOUNT_TYPE_INDEX = 2;
    private static final int PROJECTION_NAME_INDEX = 3;
    private static final int PROJECTION_DISPLAY_NAME_INDEX = 4;
    private static final int PROJECTION_COLOR_INDEX = 5;

    /**
     * Here and in the getters below, the branch follows the running SDK level at each call. Each
     * literal for older releases must equal the provider's real column name, or the projection
     * will not match the provider's columns.
     */
    @NonNull
    public static String getCalendarContractAccountName(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.ACCOUNT_NAME;
        }
        else{
            return "account_name";
        }
    }

    @NonNull
    public static String getCalendarContractAccountType() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.ACCOUNT_TYPE;
        }
        else{
            return "account_type";
        }
    }

    @NonNull
    private static String getCalendarContractAccountTypeLocal() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.ACCOUNT_TYPE_LOCAL;
        }
        else{
            return "LOCAL";
        }
    }

    @NonNull
    public static String getCalendarContractVisible() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.VISIBLE;
        }
        else{
            return "visible";
        }
    }

    /**
     * Used only to initialise CAL_ACCESS_OWNER. On releases before Ice Cream Sandwich it returns
     * the literal 700 in place of the platform constant.
     */
    private static int getCalendarContractCalAccessOwner() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.CAL_ACCESS_OWNER;
        }
        else{
            return 700;
        }
    }

    @NonNull
    public static String getCalendarContractCalendarAccessLevel() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.CALENDAR_ACCESS_LEVEL;
        }
        else{
            return "calendar_access_level";
        }
    }

    @NonNull
    public static String getCalendarContractCalendarColor() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.CALENDAR_COLOR;
        }
        else{
            return "calendar_color";
        }
    }

    @NonNull
    public static String getCalendarContractCalendarDisplayName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.CALENDAR_DISPLAY_NAME;
        }
        else{
            return "calendar_displayName";
        }
    }

    public static String getCalendarContractCallerIsSyncAdapter() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return CalendarContract.CALLER_IS_SYNCADAPTER;
        }
        else{
            return "caller_is_syncadapter";
        }
    }

    public static Uri getCalendarContractContentUri() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.CONTENT_URI;
        }
        else{
            return Uri.parse("content://com.android.calendar/calendars");
        }
    }

    @NonNull
    public static String getCalendarContractName() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.NAME;
        }
        else{
            return "name";
        }
    }

    @NonNull
    public static String getCalendarContractSyncEvents() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            return Calendars.SYNC_EVENTS;
        }
        else{
            return "sync_events";
        }
    }

    /**
     * Computed once when the class initialises. They depend only on the SDK level, which is fixed
     * for the life of the process, so caching them gives the same results as calling the getters.
     */
    public static final String ACCOUNT_TYPE_LOCAL = SystemCalendarInfo.getCalendarContractAccountTypeLocal();
    public static final int CAL_ACCESS_OWNER = SystemCalendarInfo.getCalendarContractCalAccessOwner();

    /**
     * Queries a caller-supplied URI with the calendar projection, with no selection and no sort
     * order. The URI must address rows that carry these columns. The result may be null, and any
     * cursor returned belongs to the caller, who must close it.
     */
    @Nullable
    public static Cursor createCursorForSystemCalendarInfo(Context ctx, Uri uri){
        return ctx.getContentResolver().query(uri, CALENDAR_PROJECTION, null, null, null);
    }

    /**
     * Same query against the calendars table itself, so it returns every calendar the provider
     * exposes to this app, in the provider's default order.
     */
    @Nullable
    public static Cursor createCursorForAllSystemCalendarInfo(Context ctx){
        return ctx.getContentResolver().query(SystemCalendarInfo.getCalendarContractContentUri(), CALENDAR_PROJECTION, null, null, null);
    }

    /**
     * The cursor must already be positioned on a row and must come from a query made with
     * CALENDAR_PROJECTION, as both factories above do. This method only reads the cursor; it never
     * moves or closes it.
     */
    @NonNull
    public static SystemCalendarInfo createFromCursor(Cursor c){
        final long calendarId = c.getLong(PROJECTION_ID_INDEX);
        final String name = c.getString(PROJECTION_NAME_INDEX);
        final String displayName = c.getString(PROJECTION_DISPLAY_NAME_INDEX);
        final String accountName = c.getString(PROJECTION_ACCOUNT_NAME_INDEX);
        final String accountType = c.getString(PROJECTION_ACCOUNT_TYPE_INDEX);
        final int color = c.getInt(PROJECTION_COLOR_INDEX);
        return new SystemCalendarInfo(calendarId, name, displayName, accountName, accountType, color);
    }


    /*
    * Public Class properties
    */
    public final long calendarId;
    public final String name;
    public final String displayName;
    public final String accountName;
    public final String accountType;
    public final int color;

    /*
    * Constructor
    */

    private SystemCalendarInfo(long calendarId, String name, String displayName, String accountName, String accountType, int color){
      super();
      this.calendarId = calendarId;
      this.name = name;
      this.displayName = displayName;
      this.accountName = accountName;
      this.accountType = accountType;
      this.color = color;
    }
}
