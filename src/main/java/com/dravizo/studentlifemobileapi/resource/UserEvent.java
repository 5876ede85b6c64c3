package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.RecurringTimeInformation;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Event resource built either locally from field values or from a server JSON payload; the two
 * paths fill missing data differently.
 */
public final class UserEvent extends AbstractResource implements EventInterface {
	
	
	/*
	 * Constructors
	 */
	
	public UserEvent(int local_id, int user_id, int calendar_id, long start, long end, boolean is_recurring, boolean is_all_day,
			String title, @Nullable String description, @Nullable String image_url, String location, double latitude, double longitude, long alert_time, int status, int type,
			int extra_id, int ref_id, Integer extra_status, List<RecurringTimeInformation> recurring_time_info) {
		
		// Locally built events always carry id 0; a server id only arrives through the JSON
		// constructor.
		this.id = 0;
		
		this.local_id = local_id;
		this.user_id = user_id;
		this.calendar_id = calendar_id;
		
		this.start = start;
		this.end = end;
		this.is_recurring = is_recurring;
		this.is_all_day = is_all_day;
		
		this.title = title;
		// Null optional strings become empty so readers need no null checks; title is stored as
		// given.
		this.description = ((description == null) ? "" : description);
		this.image_url = ((image_url == null) ? "" : image_url);
		this.location = ((location == null) ? "" : location);
		
		this.latitude = latitude;
		this.longitude = longitude;
		
		this.alert_time = alert_time;
		this.status = status;
		this.type = type;
		
		this.extra_id = extra_id;
		this.ref_id = ref_id;
		// extra_str and rank are not constructor inputs. The rating and feedback fields are never
		// assigned here, so they keep Java defaults (0 or null) rather than the -1 markers the
		// JSON path uses.
		this.extra_str = "";
		this.extra_status = ((extra_status == null) ? 0 : extra_status);
		this.rank = 0;
		
		// A null list becomes a fresh empty list; a non-null list is stored by reference, so later
		// changes by the caller show up here.
		this.recurring_time_info = ((recurring_time_info == null) ? new ArrayList<RecurringTimeInformation>() : recurring_time_info);
	}
	
	public UserEvent(String str) throws JSONException {
		this(new JSONObject(str));
	}
	
	public UserEvent(JSONObject obj) throws JSONException {
		
		this.id = obj.getInt("id");
		// When the payload has no local_id, the server id doubles as the local id.
		this.local_id = Utils.getJSONOptionalInteger(obj, "local_id", this.id);
		this.user_id = obj.getInt("user_id");
		this.calendar_id = obj.getInt("calendar_id");
		
		this.start = obj.getLong("start");
		this.end = obj.getLong("end");
		this.is_recurring = Utils.getJSONBoolean(obj, "is_recurring");
		this.is_all_day = Utils.getJSONOptionalBoolean(obj, "is_all_day", false);
		
		this.title = obj.getString("title");
		// These keys are required here: a missing one throws JSONException instead of defaulting
		// to empty as the field constructor does.
		this.description = obj.getString("description");
		this.image_url = obj.getString("image_url");
		this.location = obj.getString("location");
		
		this.latitude = obj.getDouble("latitude");
		this.longitude = obj.getDouble("longitude");
		
		this.alert_time = obj.getLong("alert_time");
		this.status = obj.getInt("status");
		this.type = obj.getInt("type");
		
		this.extra_id = obj.getInt("extra_id");
		this.ref_id = Utils.getJSONOptionalInteger(obj, "ref_id", 0);
		this.extra_str = obj.getString("extra_str");
		this.extra_status = obj.getInt("extra_status");
		this.rank = obj.getInt("rank");
		
		// Rating fields fall back to -1 when absent, while num_ratings falls back to 0.
		this.avg_rating_percent = Utils.getJSONOptionalInteger(obj, "avg_rating_percent", -1);
		this.rating_scale_maximum = Utils.getJSONOptionalInteger(obj, "rating_scale_maximum", -1);
		this.custom_basic_feedback_label = Utils.getJSONOptionalString(obj, "custom_basic_feedback_label", "");
		this.num_ratings = Utils.getJSONOptionalInteger(obj, "num_ratings", 0);
		this.related_feedback_obj_id = Utils.getJSONOptionalInteger(obj, "related_feedback_obj_id", -1);
		this.attend_verification_methods = Utils.getJSONIntegerArray(obj, "attend_verification_methods");
		this.user_rating_percent = Utils.getJSONOptionalInteger(obj, "user_rating_percent", -1);
		this.user_feedback_text = Utils.getJSONOptionalString(obj, "user_feedback_text", "");
		this.user_attend_verified = Utils.getJSONOptionalBoolean(obj, "user_attend_verified", false);
		
		// An absent key gives an empty list rather than null.
		this.recurring_time_info = obj.has("recurring_time_info") ? ResourceFactory.createResourcesListFromJSON(RecurringTimeInformation.class, obj.getJSONArray("recurring_time_info")) : new ArrayList<RecurringTimeInformation>();
		
	}
	
	/*
	 * General methods
	 */
	
	@Override
	public String getDescription() {
		return this.description;
	}
	
	@Override
	public int getId() {
		return this.id;
	}
	
	@Override
	public long getStart() {
		return this.start;
	}
	
	@Override
	public String getThumbImageUrl() {
		return this.image_url;
	}
	
	@Override
	public String getTitle() {
		return this.title;
	}
	
	/*
	 * Helper Methods
	 */
	
	/**
	 * Return a two letters day code based on the given day code (1,2,3,...7)
	 * @param day_code
	 * @return
	 */
	public static String get2LettersDayCodeFromDayCode(int day_code) {
		// Codes run Monday = 1 to Sunday = 7; any other value silently yields "MO".
		switch(day_code){
		case 1: return "MO";
		case 2: return "TU";
		case 3: return "WE";
		case 4: return "TH";
		case 5: return "FR";
		case 6: return "SA";
		case 7: return "SU";
		default: return "MO";
		}
	}
	
	/**
	 * Get the day code (1,2,3,...7) from a gregorian code
	 * (java.util.Calendar contant DAY_OF_WEEK)
	 * @param gregorian_code
	 * @return
	 * @see Calendar.DAY_OF_WEEK
	 */
	public static int getDayCodeFromGregorianCode(int gregorian_code) {
		// Calendar counts Sunday as 1, so this shifts to a Monday-first week: Calendar.SUNDAY (1)
		// becomes 7, Calendar.MONDAY (2) becomes 1. Unknown values give 1.
		switch(gregorian_code) {
		case Calendar.SUNDAY: return 7;
		case Calendar.MONDAY: return 1;
		case Calendar.TUESDAY: return 2;
		case Calendar.WEDNESDAY: return 3;
		case Calendar.THURSDAY: return 4;
		case Calendar.FRIDAY: return 5;
		case Calendar.SATURDAY: return 6;
		default: return 1;
		}
	}
	
	/**
	 * Get a gregorian code (java.util.Calendar contant DAY_OF_WEEK) from a day code
	 * (1,2,3,...7)
	 * @param day_code
	 * @return
	 * @see Calendar.DAY_OF_WEEK
	 */
	public static int getGregorianCodeFromDayCode(int day_code) {
		// Inverse of getDayCodeFromGregorianCode; unknown codes give Calendar.MONDAY, so invalid
		// input round-trips to Monday without error.
		switch(day_code) {
		case 1: return Calendar.MONDAY;
		case 2: return Calendar.TUESDAY;
		case 3: return Calendar.WEDNESDAY;
		case 4: return Calendar.THURSDAY;
		case 5: return Calendar.FRIDAY;
		case 6: return Calendar.SATURDAY;
		case 7: return Calendar.SUNDAY;
		default: return Calendar.MONDAY;
		}
	}
	
	public static final class UserEventType {
		
		public static final int DEFAULT = 0;

        public static final int COURSE_RELATED = 1;

        public static final int SPECIFIC_BREAK = 2;

        public static final int CAMPUS_EVENT = 3;

        public static final int FACEBOOK_EVENT = 4;

        public static final int ICAL_IMPORTED = 5;

        public static final int GOOGLE_CALENDAR_IMPORTED = 6;

        public static final int READING_TODO = 7;

        public static final int ASSIGNMENT_TODO = 8;

        public static final int LAB_REPORT_TODO = 9;

        public static final int PAPER_ESSAY_TODO = 10;

        public static final int SCHOOL_TEST = 11;

        public static final int SCHOOL_EXAM = 12;

        public static final int NORMAL_GENERIC_TODO = 13;

        public static final int NORMAL_GENERIC_USER_HANGOUT = 14;

        public static final int STUDY_USER_HANGOUT = 15;

        public static final int FOOD_EAT_USER_HANGOUT = 16;

        public static final int COFFEE_USER_HANGOUT = 17;

        public static final int WORKOUT_USER_HANGOUT = 18;

        public static final int MOVIE_USER_HANGOUT = 19;

        public static final int CHALLENGE_USER_HANGOUT = 20;

        public static final int CAMPUS_TOUR_USER_HANGOUT = 21;

        public static final int JOG_RUN_USER_HANGOUT = 22;

        public static final int WATCH_TV_USER_HANGOUT = 23;

        public static final int VIDEO_GAME_USER_HANGOUT = 24;

        public static final int SHOPPING_USER_HANGOUT = 25;

        public static final int FITNESS_USER_HANGOUT = 26;

        public static final int ATTEND_SHOW_USER_HANGOUT = 27;

        public static final int CLUBBING_USER_HANGOUT = 28;

        public static final int PLAY_BALL_USER_HANGOUT = 29;

        public static final int DRINKING_USER_HANGOUT = 30;

        public static final int SINGING_USER_HANGOUT = 31;

        public static final int BOARD_GAME_USER_HANGOUT = 32;

        public static final int BEACH_USER_HANGOUT = 33;

        public static final int SKI_SNOWBOARD_USER_HANGOUT = 34;

        public static final int COOKING_USER_HANGOUT = 35;

        public static final int SCHOOL_COURSE_EXAM = 36;
		
		/**
		 * Returns true the given type user event type is considered a todo event type
		 * @param user_event_type
		 * @return
		 */
		public static boolean isTodo(int user_event_type) {
			// Only the generic and assignment types count; READING_TODO, LAB_REPORT_TODO and
			// PAPER_ESSAY_TODO return false.
			return ((user_event_type == NORMAL_GENERIC_TODO) || (user_event_type == ASSIGNMENT_TODO));
		}
		
	}
	
	/*
	 * Members variables
	 */
	
	/**
	 * The id of the user event.
	 */
	public final int id;
	
	/**
	 * The local id of the user event
	 */
	public int local_id;
	
	/**
	 * The id of the user that created this user event.
	 */
	public final int user_id;
	
	/**
	 * The calendars that hosts this user event.
	 */
	public int calendar_id;
	
	/**
	 * The unix timestamp corresponding to the time when the user event starts
	 */
	public long start;
	
	/**
	 * The unix timestamp corresponding to the time when the user event ends
	 */
	public long end;
	
	/**
	 * Whether or not the user event is recurring.
	 */
	public boolean is_recurring;
	
	/**
	 * Whether or not the user event is all day
	 */
	public boolean is_all_day;
	
	/**
	 * The title of the user event.
	 */
	public String title;
	
	/**
	 * The description of the user event. 
	 */
	public String description;
	
	/**
	 * Exposed to callers through getThumbImageUrl.
	 */
	public final String image_url;
	
	/**
	 * The location of the user event. 
	 */
	public String location;
	
	public double latitude;
	public double longitude;
	
	/**
	 * The unix timestamp for the alert time
	 */
	public long alert_time;
	
	/**
	 * The status of the user event. 
	 */
	public final int status;
	
	/**
	 * The type of the user event
	 */
	public final int type;
	
	public int extra_id;
	
	public int ref_id;

    public final String extra_str;
	
	public int extra_status;

    /**
     * Boxed, so it stays null for locally built events; the JSON path sets false when the key is
     * absent.
     */
    public Boolean user_attend_verified;
	
	public final int rank;

    /**
     * Recurring time info
     */
    public List<RecurringTimeInformation> recurring_time_info;
	
	/**
	 * Rating and feedback data, not always present
	 */
	public int avg_rating_percent;
	public int rating_scale_maximum;
	public String custom_basic_feedback_label;
	public int num_ratings;
	public int related_feedback_obj_id;
    public List<Integer> attend_verification_methods;
	public int user_rating_percent;

    public String user_feedback_text;
}
