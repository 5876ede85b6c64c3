/*
 * Creates and migrates the SQLite database behind the schedule module, and publishes the table and
 * column names that other code uses to build queries against it. SQLiteOpenHelper calls onCreate
 * when the file has no schema yet, which runs the nine CREATE TABLE statements that already hold
 * the version-6 layout. It calls onUpgrade when the stored version is lower than DATABASE_VERSION.
 * Every table keys its rows by _id together with the current-user column, so one database file can
 * hold the same ids for several users.
 */
package com.dravizo.controller.service.schedule;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Holds queries and creates database for Schedule Module
 */
class ScheduleDBHelper extends SQLiteOpenHelper {
	/**
	 * Tables
	 */
	public static final String TABLE_CALENDAR = "calendar";
	public static final String TABLE_EVENT = "event";
	public static final String TABLE_RECURING_TIME_INFO = "recuring_time_information";
	public static final String TABLE_SCHOOL_COURSE = "school_course";
	public static final String TABLE_SCHOOL_COURSE_TIME = "school_course_time";
	public static final String TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME = "table_school_course_pre_reminder_time";
	public static final String TABLE_RESOURCES_SYNC_STATUS = "resources_synch_status";
	public static final String TABLE_SCT_TO_SYNC_ADD = "sct_to_synch_add";
	public static final String TABLE_SCT_TO_SYNC_REMOVE = "sct_to_synch_remove";
	
	/**
	 * Table Columns Names
	 */
	public static final String KEY_EVENT_ID = "eventId";
	public static final String KEY_SYNC_STATUS = "synchStatus";
	/**
	 * Because _id is only part of a composite key, SQLite does not treat it as a rowid alias and
	 * never fills it automatically, so callers must supply it on insert.
	 */
	public static final String KEY_ID = "_id";
	/**
	 * Declared with default 0 in the calendar, event and school course tables, so rows inserted
	 * without it read 0, and so do rows that existed before the version-4 upgrade added the
	 * column.
	 */
	public static final String KEY_WSID = "WSID";
	/**
	 * Part of every primary key, so a query that leaves it out can match rows of several users
	 * that share the same _id.
	 */
	public static final String KEY_USER_ID = "OLLCurrentAppUserId";
	// CALENDAR TABLE
	public static final String KEY_START_DATE = "startDate";
	public static final String KEY_END_DATE = "endDate";
	public static final String KEY_CALENDAR_TYPE = "calendarType";
	public static final String KEY_LAST_MODIFIED_DATE = "lastModifiedDate";
	public static final String KEY_JSON_OBJ_CONTENT = "jsonObjContent";

	// EVENT TABLE
	public static final String KEY_CALENDAR_ID = "calendarId";
	public static final String KEY_IS_RECURING = "isRecuring";
	public static final String KEY_EXTRA_ID = "extraId";

	// RECURING TIME INFORMATION TABLE
	public static final String KEY_DAY_OF_WEEK = "dayOfWeek";
	public static final String KEY_START_TIME = "startTime";
	public static final String KEY_END_TIME = "endTime";

	// SCHOOL COURSE TIME TABLE
	public static final String KEY_SCHOOL_COURSE_ID = "schoolCourseId";
	public static final String KEY_IS_DEPENDING_ON_CALENDAR_TIME = "isDependingOnCalendarTime";
	public static final String KEY_LOCATION_STRING = "locationString";
	public static final String KEY_LATITUDE  = "latitude";
	public static final String KEY_LONGITUDE = "longitude";

	// SCHOOL COURSE PRE REMINDER TIME TABLE
	public static final String KEY_COURSE_PRE_REMINDER_TIME_VALUE = "preReminderTimeValue";

	// RESOURCES_SYNC_STATUS TABLE
	public static final String KEY_RESOURCE_TYPE = "resourceType";

	/**
	 * Table create statements
	 */
	private static final String QUERY_CALENDAR_TABLE_CREATE = "CREATE TABLE " + TABLE_CALENDAR + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_WSID + " integer default 0" + ", " + KEY_USER_ID + " integer" + ", " + KEY_START_DATE + " integer" + ", "
			+ KEY_END_DATE + " integer" + ", " + KEY_CALENDAR_TYPE + " integer" + ", " + KEY_LAST_MODIFIED_DATE + " integer" + ", " + KEY_JSON_OBJ_CONTENT + " text" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	/**
	 * Uses the same (_id, user) key as the calendar table; calendarId and extraId are plain
	 * columns with no REFERENCES clause, so SQLite does not check that the calendar row exists.
	 */
	private static final String QUERY_EVENT_TABLE_CREATE = "CREATE TABLE " + TABLE_EVENT + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_WSID + " integer default 0" + ", " + KEY_USER_ID + " integer" + ", " + KEY_CALENDAR_ID + " integer" + ", " + KEY_START_DATE + " integer" + ", "
			+ KEY_END_DATE + " integer" + ", " + KEY_IS_RECURING + " integer" + ", " + KEY_EXTRA_ID + " integer" + ", " + KEY_JSON_OBJ_CONTENT + " text" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	/**
	 * Rows point at their event through eventId; unlike the calendar and event tables, this table
	 * has no WSID or JSON column.
	 */
	private static final String QUERY_RECURING_TIME_INFO_TABLE_CREATE = "CREATE TABLE " + TABLE_RECURING_TIME_INFO + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_EVENT_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_START_DATE + " integer" + ", " + KEY_END_DATE + " integer" + ", " + KEY_DAY_OF_WEEK + " integer"
			+ ", " + KEY_START_TIME + " integer" + ", " + KEY_END_TIME + " integer" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	private static final String QUERY_SCHOOL_COURSE_TABLE_CREATE = "CREATE TABLE " + TABLE_SCHOOL_COURSE + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_WSID + " integer default 0" + ", " + KEY_USER_ID + " integer" + ", " + KEY_JSON_OBJ_CONTENT + " text" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	/**
	 * calendarId is part of the primary key, so the same course time _id for one user can be
	 * stored once per calendar; the REAL columns hold floating-point coordinates.
	 */
	private static final String QUERY_SCHOOL_COURSE_TIME_TABLE_CREATE = "CREATE TABLE " + TABLE_SCHOOL_COURSE_TIME + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_SCHOOL_COURSE_ID + " integer" + ", " + KEY_CALENDAR_ID + " integer" + ", " + KEY_START_DATE + " integer" + ", "
			+ KEY_END_DATE + " integer" + ", " + KEY_DAY_OF_WEEK + " integer" + ", " + KEY_START_TIME + " integer" + ", " + KEY_END_TIME + " integer" + ", " + KEY_IS_DEPENDING_ON_CALENDAR_TIME
			+ " integer" + ", " + KEY_LOCATION_STRING + " text" + ", " + KEY_LATITUDE + " real" + ", " + KEY_LONGITUDE + " real" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ", " + KEY_CALENDAR_ID + ")"
			+ ");";

	private static final String QUERY_SCHOOL_COURSE_PRE_REMINDER_TIME_TABLE_CREATE = "CREATE TABLE " + TABLE_SCHOOL_COURSE_PRE_REMINDER_TIME + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_COURSE_PRE_REMINDER_TIME_VALUE + " integer" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	/**
	 * resourceType is part of the key, so one _id can carry a separate sync status for each
	 * resource type; for example, id 5 with type 1 and id 5 with type 2 are two rows.
	 */
	private static final String QUERY_TABLE_RESOURCES_SYNC_STATUS_CREATE = "CREATE TABLE " + TABLE_RESOURCES_SYNC_STATUS + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_RESOURCE_TYPE + " integer" + ", " + KEY_SYNC_STATUS + " integer" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ", " + KEY_RESOURCE_TYPE + ")"
			+ ");";

	/**
	 * The add and remove tables share one layout, with a school course id and its JSON content
	 * under the same (_id, user) key.
	 */
	private static final String QUERY_TABLE_SCT_TO_SYNC_ADD_CREATE = "CREATE TABLE " + TABLE_SCT_TO_SYNC_ADD + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_SCHOOL_COURSE_ID + " integer" + ", " + KEY_JSON_OBJ_CONTENT + " text" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	private static final String QUERY_TABLE_SCT_TO_SYNC_REMOVE_CREATE = "CREATE TABLE " + TABLE_SCT_TO_SYNC_REMOVE + " "
			+ "(" + KEY_ID + " integer" + ", " + KEY_USER_ID + " integer" + ", " + KEY_SCHOOL_COURSE_ID + " integer" + ", " + KEY_JSON_OBJ_CONTENT + " text" + ", "
			
			+ " primary key (" + KEY_ID + ", " + KEY_USER_ID + ")"
			+ ");";

	/**
	 * Raising this value makes SQLiteOpenHelper run onUpgrade on existing databases, with their
	 * stored number passed as oldVersion. Any change to a create statement also needs a matching
	 * oldVersion block there, or upgraded installs would lack the new column.
	 */
	private static final int DATABASE_VERSION = 6;

	/**
	 * Each DECL_ constant pairs a column name with the SQLite type and default that the create
	 * statements above use for it, and ATTR_DECLARATION_SEPARATOR is the comma-space that joins
	 * such declarations.
	 */
	private static final String DECL_KEY_COLUMN_ID = KEY_ID + " integer";
	private static final String DECL_KEY_COLUMN_WSID = KEY_WSID + " integer default 0";
	private static final String DECL_KEY_COLUMN_USER_ID = KEY_USER_ID + " integer";
	private static final String DECL_KEY_START_DATE = KEY_START_DATE + " integer";
	private static final String DECL_KEY_END_DATE = KEY_END_DATE + " integer";
	private static final String DECL_KEY_CALENDAR_TYPE = KEY_CALENDAR_TYPE + " integer";
	private static final String DECL_KEY_LAST_MODIFIED_DATE = KEY_LAST_MODIFIED_DATE + " integer";
	private static final String DECL_KEY_JSON_OBJ_CONTENT = KEY_JSON_OBJ_CONTENT + " text";
	private static final String DECL_KEY_CALENDAR_ID = KEY_CALENDAR_ID + " integer";
	private static final String DECL_KEY_IS_RECURING = KEY_IS_RECURING + " integer";
	private static final String DECL_KEY_EXTRA_ID = KEY_EXTRA_ID + " integer";
	private static final String DECL_KEY_DAY_OF_WEEK = KEY_DAY_OF_WEEK + " integer";
	private static final String DECL_KEY_START_TIME = KEY_START_TIME + " integer";
	private static final String DECL_KEY_END_TIME = KEY_END_TIME + " integer";
	private static final String DECL_KEY_EVENT_ID = KEY_EVENT_ID + " integer";
	private static final String DECL_KEY_IS_DEPENDING_ON_CALENDAR_TIME = KEY_IS_DEPENDING_ON_CALENDAR_TIME + " integer";
	private static final String DECL_KEY_LOCATION_STRING = KEY_LOCATION_STRING + " text";
	private static final String DECL_KEY_LATITUDE = KEY_LATITUDE + " real";
	private static final String DECL_KEY_LONGITUDE = KEY_LONGITUDE + " real";
	private static final String DECL_KEY_COURSE_PRE_REMINDER_TIME_VALUE = KEY_COURSE_PRE_REMINDER_TIME_VALUE + " integer";
	private static final String DECL_KEY_RESOURCE_TYPE = KEY_RESOURCE_TYPE + " integer";
	private static final String DECL_KEY_SCHOOL_COURSE_ID = KEY_SCHOOL_COURSE_ID + " integer";
	private static final String DECL_KEY_SYNC_STATUS = KEY_SYNC_STATUS + " integer";
	
	private static final String ATTR_DECLARATION_SEPARATOR = ", ";

	/**
	 * Constructor
	 */
	ScheduleDBHelper(Context context, String name) {
		// name is the database file name, and the null factory selects the default cursors.
		// SQLiteOpenHelper opens the file lazily and runs onCreate or onUpgrade on the first
		// getReadableDatabase or getWritableDatabase call.
		super(context, name, null, DATABASE_VERSION);
	}

	/**
	 * Create the database
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// EXECUTE EACH TABLE CREATE STATEMENT
		db.execSQL(QUERY_CALENDAR_TABLE_CREATE);
		// The statements carry no REFERENCES clauses, so the tables can be created in any order. A
		// fresh install never passes through onUpgrade, so these statements must already include
		// every column that the upgrade blocks add.
		db.execSQL(QUERY_EVENT_TABLE_CREATE);
		db.execSQL(QUERY_RECURING_TIME_INFO_TABLE_CREATE);
		db.execSQL(QUERY_SCHOOL_COURSE_TABLE_CREATE);
		db.execSQL(QUERY_SCHOOL_COURSE_TIME_TABLE_CREATE);
		db.execSQL(QUERY_SCHOOL_COURSE_PRE_REMINDER_TIME_TABLE_CREATE);
		db.execSQL(QUERY_TABLE_RESOURCES_SYNC_STATUS_CREATE);
		db.execSQL(QUERY_TABLE_SCT_TO_SYNC_ADD_CREATE);
		db.execSQL(QUERY_TABLE_SCT_TO_SYNC_REMOVE_CREATE);
	}

	/**
	 * Upgrade the database
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// The blocks are separate ifs, not else-ifs, so every block whose threshold exceeds
		// oldVersion runs, in ascending order. A database at version 2 gets all four blocks, and
		// one at version 5 gets only the last; newVersion is never read. Existing course time rows
		// read 0 for the column added here.
		if (oldVersion < 3) {
			db.execSQL("ALTER TABLE " + TABLE_SCHOOL_COURSE_TIME + " ADD COLUMN " + KEY_IS_DEPENDING_ON_CALENDAR_TIME + " INTEGER DEFAULT 0");
		}

		if (oldVersion < 4) {
			// These three tables are created from the current statements, so they already have
			// their version-6 shape and no later block alters them.
			db.execSQL(QUERY_TABLE_RESOURCES_SYNC_STATUS_CREATE);
			db.execSQL(QUERY_TABLE_SCT_TO_SYNC_ADD_CREATE);
			db.execSQL(QUERY_TABLE_SCT_TO_SYNC_REMOVE_CREATE);
			// Existing calendar, event and course rows get WSID 0, the same default that the
			// create statements declare.
			db.execSQL("ALTER TABLE " + TABLE_CALENDAR + " ADD COLUMN " + KEY_WSID + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_EVENT + " ADD COLUMN " + KEY_WSID + " INTEGER DEFAULT 0");
			db.execSQL("ALTER TABLE " + TABLE_SCHOOL_COURSE + " ADD COLUMN " + KEY_WSID + " INTEGER DEFAULT 0");
			// Events stored before this upgrade read 0 for extraId.
			db.execSQL("ALTER TABLE " + TABLE_EVENT + " ADD COLUMN " + KEY_EXTRA_ID + " INTEGER DEFAULT 0");
		}
		
		if(oldVersion < 5){
			// No default is given, so course times stored before version 5 have a NULL
			// locationString.
			db.execSQL("ALTER TABLE " + TABLE_SCHOOL_COURSE_TIME + " ADD COLUMN " + KEY_LOCATION_STRING + " text");
		}
		if(oldVersion < 6){
			// Latitude and longitude are added together, so after this block existing rows hold
			// NULL for both until they are written.
			db.execSQL("ALTER TABLE " + TABLE_SCHOOL_COURSE_TIME + " ADD COLUMN " + KEY_LATITUDE + " real");
			db.execSQL("ALTER TABLE " + TABLE_SCHOOL_COURSE_TIME + " ADD COLUMN " + KEY_LONGITUDE + " real");
		}
	}
}
