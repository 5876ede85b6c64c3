package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for resources of type UserCalendar.
 */
public final class UserCalendar
extends AbstractResource{

	//
	// User calendar types
	//
	/**
	 * The normal type
	 */
	public static final int CALENDAR_TYPE_NORMAL = 0;

	/**
	 * The school courses calendar type
	 */
	public static final int CALENDAR_TYPE_SCHOOL_COURSES = 1;

	/**
	 * The store club calendar type
	 */
	public static final int CALENDAR_TYPE_STORE_CLUB = 2;

	/**
	 * The user todo (reminder) calendar type
	 */
	public static final int CALENDAR_TYPE_USER_TODO = 3;

	/**
	 * The hangout calendar type
	 */
	public static final int CALENDAR_TYPE_HANGOUT = 4;

	/**
	 * The school academic calendar type. Read-only calendar
	 */
	public static final int CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR = 5;

	/**
	 * For orientation track type calendar. Read-only calendar
	 */
	public static final int CALENDAR_TYPE_ORIENTATION_TRACK = 6;

	/**
	 * For facebook types of events
	 */
	public static final int CALENDAR_TYPE_FACEBOOK = 7;

	/**
	 * For iOS store integration
	 */
	public static final int CALENDAR_TYPE_IOS = 8;

	/**
	 * For google calendar integration
	 */
	public static final int CALENDAR_TYPE_GOOGLE_CALENDAR = 9;

	/**
	 * For integration from studentlifemobileapi
	 */
	public static final int CALENDAR_TYPE_INTEGRATION_COURSES = 10;

	/**
	 * For integration from studentlifemobileapi
	 */
	public static final int CALENDAR_TYPE_INTEGRATION_EVENTS = 11;

	/**
	 * Returns whether the given type holds an integration calendar type or not.
	 * @param type The type whose integration type needs to be determined
	 * @return whether the given type holds an integration calendar type or not
	 */
	public static boolean isIntegrationCalendar(int type) {
		// Types 10 and 11 are the integration calendars. isReadOnlyCalendar builds on this check,
		// so a new integration type added here also becomes read-only.
		return type == CALENDAR_TYPE_INTEGRATION_EVENTS
				|| type == CALENDAR_TYPE_INTEGRATION_COURSES;
	}

	/**
	 * Returns whether the given type holds a read only calendar type or not.
	 * @param type The type whose read only type needs to be determined
	 * @return whether the given type holds a read only calendar type or not
	 */
	public static boolean isReadOnlyCalendar(int type) {
		//Count integration resources as read only resources
		return isIntegrationCalendar(type)
				|| type == CALENDAR_TYPE_SCHOOL_ACADEMIC_CALENDAR
				|| type == CALENDAR_TYPE_ORIENTATION_TRACK;
	}
	
	
	/**
	 * The id of the calendar
	 */
	public final int id;
	
	/**
	 * The id used locally to identify resources.
	 */
	public int local_id;
	
	/**
	 * The id of the creator of the calendar
	 */
	public final int creator_id;
	
	/**
	 * The creator type of the calendar.
	 */
	public final int creator_type;
	
	/**
	 * The type of the calendar.
	 */
	public final int type;
	
	/**
	 * The color of the calendar
	 */
	public String color;
	
	/**
	 * The of active from in unix time stamp. -1 means ongoing.
	 */
	public long active_from;
	
	/**
	 * The of active until in unix time stamp.
	 */
	public long active_until;
	
	/**
	 * The name of the calendar
	 */
	public String name;
	
	/**
	 * The description of the calendar
	 */
	public final String description;
	
	/**
	 * Whether the user is subscribed to the calendar or not.
	 */
	public final boolean is_subscribed;
	
	/**
	 * The status of the calendar.
	 */
	public final int status;
	
	/**
	 * The privilege level of the calendar for the particular user.
	 */
	public final int privilege_level;
	
	/**
	 * The last time a major edit in the content of the calendard was made
	 */
	public final long last_content_edit_time;
	
	
	/**
	 * Constructor
	 * 
	 * @param jsonString the json representation of the object
	 * @throws JSONException
	 */
	public UserCalendar(String jsonString) throws JSONException {
		this (new JSONObject(jsonString));
	}
	
	/**
	 * Constructor
	 * 
	 * @param jsonObject the json object representing the object
	 * @throws JSONException
	 */
	public UserCalendar(JSONObject jsonObject) throws JSONException {
		// Requires last_content_edit_time to be present. Use the two-argument constructor to parse
		// JSON that lacks it.
		this (jsonObject, false);
	}
	
	/**
	 * Constructor
	 * 
	 * @param jsonObject the json object representing the object
	 * @param skipLastContentEditTime Whether to skip the last edit time in the constructor.
	 * @throws JSONException
	 */
	public UserCalendar(JSONObject jsonObject, boolean skipLastContentEditTime) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		// Defaults to the server id when no local id is sent, so local_id is always set after
		// parsing.
		this.local_id = Utils.getJSONOptionalInteger(jsonObject, "local_id", this.id);
		this.creator_id = jsonObject.getInt("creator_id");
		this.creator_type = jsonObject.getInt("creator_type");
		this.type = jsonObject.getInt("type");
		this.color = Utils.getJSONOptionalString(jsonObject, "color", "");
		// Both bounds are required unix seconds. A value of -1 in either one makes isOnGoing true.
		this.active_from = jsonObject.getLong("active_from");
		this.active_until = jsonObject.getLong("active_until");
		this.name = jsonObject.getString("name");
		this.description = jsonObject.getString("description");
		this.is_subscribed = Utils.getJSONBoolean(jsonObject, "is_subscribed");
		this.status = jsonObject.getInt("status");
		this.privilege_level = jsonObject.getInt("privilege_level");
		// Skipping stores -1 instead of reading the key, so the key may then be absent without
		// throwing.
		this.last_content_edit_time = skipLastContentEditTime ? -1 : jsonObject.getLong("last_content_edit_time");
	}

	/**
	 * Full constructor.
	 * 
	 * @param local_id
	 * @param creator_id
	 * @param type
	 * @param active_from
	 * @param active_until
	 * @param name
	 * @param description
	 * @param color
	 */
	public UserCalendar(int local_id, int creator_id, int type, long active_from, long active_until, String name, String description, @NonNull String color) {
		// Builds a calendar the server has not assigned yet. id is 0, creator_type is 1, it is
		// subscribed, and last_content_edit_time is -1, the same value as the skip path.
		super();
		this.id = 0;
		this.local_id = local_id;
		this.creator_id = creator_id;
		this.creator_type = 1;
		this.type = type;
		this.color = color;
		this.active_from = active_from;
		this.active_until = active_until;
		this.name = name;
		this.description = description;
		this.is_subscribed = true;
		this.status = 0;
		this.privilege_level = 0;
		this.last_content_edit_time = -1;
	}


	/**
	 * Returns the active from value in milliseconds.
	 * @return the active from value in milliseconds.
	 */
	public long getActiveFromValueMillis() {
		// If the calendar is ongoing, then active from is always the min
		if (isOnGoing()) {
			// Returns the widest possible bound so range checks treat an ongoing calendar as
			// active at all times. This applies even when only active_until is -1.
			return Long.MIN_VALUE;
		}
		
		// Converts seconds to milliseconds, for example 1500 becomes 1500000.
		return active_from * 1000;
	}

	/**
	 * Returns the active until value in milliseconds.
	 * @return the active until value in milliseconds.
	 */
	public long getActiveUntilValueMillis() {
		// If the calendar is ongoing, then active until is always the max
		if (isOnGoing()) {
			return Long.MAX_VALUE;
		}
		
		// Returns the widest possible bound whenever either stored bound is -1, so a concrete
		// active_until is ignored in that case.
		return active_until * 1000;
	}
	
	/**
	 * Returns if the calendar is ongoing or not.
	 * @return if the calendar is ongoing or not.
	 */
	public boolean isOnGoing() {
		// The calendar is ongoing when either bound is unset
		return this.active_from == -1 || this.active_until == -1;
	}
}
