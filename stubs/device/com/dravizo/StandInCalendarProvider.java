/*
 * Maps each calendar or event URI to one of two SQLite tables and, for a URI ending in a row id,
 * narrows the selection to that _id; deleting calendars first removes the events that reference
 * them.
 */
package com.dravizo;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.CalendarContract;

/**
 * Stands in for the device's calendar provider (CalendarContract, authority com.android.calendar), which Robolectric
 * does not have: the calendars and events tables with the columns the app reads and writes, kept in an in-memory
 * SQLite database. Register it with Robolectric.setupContentProvider(StandInCalendarProvider.class, CalendarContract.AUTHORITY).
 */
public class StandInCalendarProvider extends ContentProvider {

	private static final int CALENDARS = 1, CALENDAR = 2, EVENTS = 3, EVENT = 4;
	private static final UriMatcher MATCHER = new UriMatcher(UriMatcher.NO_MATCH);
	static {
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars", CALENDARS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "calendars/#", CALENDAR);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events", EVENTS);
		MATCHER.addURI(CalendarContract.AUTHORITY, "events/#", EVENT);
	}

	private SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		this.db = new SQLiteOpenHelper(this.getContext(), null, null, 1) {
			@Override
			public void onCreate(SQLiteDatabase db) {
				db.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY AUTOINCREMENT, account_name TEXT, account_type TEXT, name TEXT,"
						+ " calendar_displayName TEXT, calendar_color INTEGER DEFAULT 0, calendar_access_level INTEGER DEFAULT 700,"
						+ " visible INTEGER DEFAULT 1, sync_events INTEGER DEFAULT 1)");
				db.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY AUTOINCREMENT, calendar_id INTEGER, title TEXT, description TEXT,"
						+ " eventLocation TEXT, eventColor INTEGER DEFAULT 0, dtstart INTEGER, dtend INTEGER, eventTimezone TEXT,"
						+ " allDay INTEGER DEFAULT 0, rrule TEXT, duration TEXT, lastDate INTEGER, customAppPackage TEXT, customAppUri TEXT)");
			}

			@Override
			public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
		return true;
	}

	private static String table(Uri uri) {
		switch (MATCHER.match(uri)) {
			case CALENDARS:
			case CALENDAR:
				return "calendars";
			case EVENTS:
			case EVENT:
				return "events";
			default:
				throw new IllegalArgumentException("Unknown calendar URI " + uri);
		}
	}

	/**
	 * The selection, narrowed to the row of the URI when it names one
	 */
	private static String selection(Uri uri, String selection) {
		int match = MATCHER.match(uri);
		if (match != CALENDAR && match != EVENT) {
			return selection;
		}
		String row = "_id = " + ContentUris.parseId(uri);
		return selection == null ? row : "(" + selection + ") AND " + row;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return this.db.query(table(uri), projection, selection(uri, selection), selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = this.db.insertOrThrow(table(uri), null, values);
		return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), id);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return this.db.update(table(uri), values, selection(uri, selection), selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		if ("calendars".equals(table(uri))) {
			// a calendar goes with its events
			Cursor cursor = this.db.query("calendars", new String[] { "_id" }, selection(uri, selection), selectionArgs, null, null, null);
			try {
				while (cursor.moveToNext()) {
					this.db.delete("events", "calendar_id = " + cursor.getLong(0), null);
				}
			}
			finally {
				cursor.close();
			}
		}
		return this.db.delete(table(uri), selection(uri, selection), selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		// This stub gives null for every URI, unlike the platform calendar provider, which returns
		// MIME types for its calendar and event URIs.
		return null;
	}
}
