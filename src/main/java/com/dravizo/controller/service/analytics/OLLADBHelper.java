/*
 * Opens and creates a SQLite database holding a single app_event table of integer columns, and
 * exposes the column and table names as constants so other code can build queries against it.
 * SQLiteOpenHelper calls onCreate to run the assembled CREATE TABLE statement the first time a
 * database with the given name is opened. It calls onUpgrade when the stored version is lower than
 * DATABASE_VERSION.
 */
package com.dravizo.controller.service.analytics;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class OLLADBHelper extends SQLiteOpenHelper{

    public static final String KEY_ID = "_id";
    public static final String KEY_USER_ID = "user_id";
    public static final String KEY_CURRENT_CONTEXT_ID = "current_context_id";
    public static final String KEY_ACTION_ID = "action_id";
    public static final String KEY_NEXT_CONTEXT_ID = "next_context_id";
    public static final String KEY_TIME = "time";
    public static final String KEY_HAS_EXTRA_ID = "has_extra_int";
    public static final String KEY_EXTRA_INT = "extra_int";

    public static final String TABLE_APP_EVENT = "app_event";

    /** Column declarations used when creating the app event table */
    private static final String DECL_KEY_ID = KEY_ID + " integer";
    private static final String DECL_KEY_USER_ID = KEY_USER_ID + " integer";
    private static final String DECL_KEY_CURRENT_CONTEXT_ID = KEY_CURRENT_CONTEXT_ID + " integer";
    private static final String DECL_KEY_ACTION_ID = KEY_ACTION_ID + " integer";
    private static final String DECL_KEY_NEXT_CONTEXT_ID = KEY_NEXT_CONTEXT_ID + " integer";
    private static final String DECL_KEY_TIME = KEY_TIME + " integer";
    private static final String DECL_KEY_HAS_EXTRA_ID = KEY_HAS_EXTRA_ID + " integer";
    private static final String DECL_KEY_EXTRA_INT = KEY_EXTRA_INT + " integer";

    private final static String ATTR_DECLARATION_SEPARATOR = ", ";

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade on existing databases, so any schema
     * change needs matching migration code there.
     */
    private static final int DATABASE_VERSION = 1;

    /**
     * Assembles to CREATE TABLE app_event (_id integer, user_id integer, ..., extra_int integer,
     * primary key (_id)). The separator after the last column is what lets the table-level key
     * clause follow it. Because _id is the sole integer primary key, SQLite treats it as the
     * rowid, so an insert that leaves it out gets the next id assigned.
     */
    private static final String QUERY_APP_EVENT_TABLE_CREATE = "CREATE TABLE " + TABLE_APP_EVENT + " ("
            + DECL_KEY_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_USER_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_CURRENT_CONTEXT_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_ACTION_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_NEXT_CONTEXT_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_TIME + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_HAS_EXTRA_ID + ATTR_DECLARATION_SEPARATOR
            + DECL_KEY_EXTRA_INT + ATTR_DECLARATION_SEPARATOR
            + " primary key (" + KEY_ID + ")"
            +");";

    /**
     * A null cursor factory selects the default cursor. The database is not opened until
     * getReadableDatabase or getWritableDatabase is called, and a null name gives an in-memory
     * database.
     */
    public OLLADBHelper(Context context, String databaseName) {

        super(context, databaseName, null, DATABASE_VERSION);

    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        db.execSQL(QUERY_APP_EVENT_TABLE_CREATE);

    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Only one schema version exists, so there is nothing to migrate

    }
}
