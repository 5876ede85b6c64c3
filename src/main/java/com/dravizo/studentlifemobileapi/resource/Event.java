/*
 * Holds one event as sent by the API. It can be built from a JSON object, from a string parsed
 * into one, or from a few given values with defaults for the rest. The JSON constructor reads
 * required keys with the strict JSONObject getters, which throw JSONException when a key is
 * missing, and reads optional keys through Utils helpers. All fields are final after construction.
 * The getters choose between the poster and store-logo image URLs, and the static
 * getLocationString joins location, room and address into display text.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * API Resource representing an event
 * 
 *
 */
public class Event extends AbstractResource implements EventInterface{
	
	/**
	 * Constant that represents the event can be attend verified with user QR scanning
	 */
	public static final int ATTEND_VERIFICATION_METHOD_USER_QR_SCAN = 3;
	
	/**
	 * Constant that represents the event can be attend verified with host QR scanning
	 */
	public static final int ATTEND_VERIFICATION_METHOD_HOST_QR_SCAN = 2;

	
	public final int id;

	public final int store_id;
	@Nullable
	public final String store_name;
	/**
	 * Still used by getHostThumbImageUrl, getImageUrl and getThumbImageUrl as a first choice or
	 * fallback, so removing it changes what those methods return.
	 */
	@Deprecated
	@Nullable
	public final String store_logo_url;

	public final String title;
	public final String description;
	@Deprecated
	public final String poster_thumb_url;
	@Deprecated
	public final String poster_url;

	public final long start;
	public final long end;
	public final boolean is_repeated;
	/**
	 * The short constructor sets this to null, so code reading it cannot assume a list is present.
	 */
	public final List<Tuple2<Long, Long>> time_info;// tuple (start,end)

	public final String room_data;
	public final String location;

	public final double latitude;
	public final double longitude;

	public final int likes;
	public final int dislikes;

	public final int attends;
	public final int checkins;

	public final int user_attend;
	public final boolean is_featured;

	public final int avg_rating_percent;
	public final int rating_scale_maximum;
	@Nullable
	public final String custom_basic_feedback_label;// can be null
	
	
	/**
	 * can be null or empty
	 */
	public final List<Integer> attend_verification_methods;
	
	
	//optional fields
	@Nullable
	public final String address;
	@Nullable
	public final String city;
	@Nullable
	public final String province;
	@Nullable
	public final String country;
	@Nullable
	public final String postal_code;

	@Nullable
	public final Integer user_like;
	@Nullable
	public final Integer user_checkin;
	
	//optional custom event rating
	public final int user_rating_percent;//-1 when absent
	
	@Nullable
	public final String user_feedback_text;
	
	@Nullable
	public final boolean user_attend_verified;	

	/**
	 * Event with default values for the fields that are not given
	 * 
	 * @param id
	 * @param poster_thumb_url
	 * @param title
	 * @param description
	 * @param start
	 * @param end
	 */
	public Event(int id, String poster_thumb_url, String title, String description, long start, long end) {
		this.id = id;
		// The remaining fields get defaults: empty strings for text and URLs, zero or false for
		// counts, flags and coordinates, and null for lists and optional fields.
		this.store_id = 0;
		this.store_name = "";
		this.store_logo_url = "";

		this.title = title;
		this.description = description;

		this.poster_thumb_url = poster_thumb_url;
		this.poster_url = "";

		this.start = start;
		this.end = end;
		this.is_repeated = false;
		// time_info and attend_verification_methods stay null in this form, so readers must handle
		// null as well as an empty list.
		this.time_info = null;

		this.room_data = "";
		this.location = "";

		this.latitude = 0;
		this.longitude = 0;

		this.likes = 0;
		this.dislikes = 0;
		this.attends = 0;
		this.checkins = 0;
		this.user_attend = 0;
		this.is_featured = false;
		this.avg_rating_percent = 0;
		this.rating_scale_maximum = 0;
		this.custom_basic_feedback_label = null;
		this.attend_verification_methods = null;

		this.address = null;
		this.city = null;
		this.province = null;
		this.country = null;
		this.postal_code = null;

		this.user_like = null;
		this.user_checkin = null;
		
		this.user_rating_percent = -1;
		this.user_feedback_text = null;
		this.user_attend_verified = false;
	}

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws JSONException
	 */
	public Event(String jsonString) throws JSONException {
		// A malformed string throws JSONException from the JSONObject parse, before any field is
		// assigned.
		this(new JSONObject(jsonString));
	}

	/**
	 * Constructor
	 * 
	 * @param json
 	 * @throws JSONException
	 */
	public Event(JSONObject json) throws JSONException {
		// Any required key missing below aborts construction with JSONException, so no partly
		// filled Event is ever returned.
		super(json);
		
		this.id = json.getInt("id");
		
		this.store_id = json.getInt("store_id");
		this.store_name = Utils.getJSONOptionalString(json, "store_name");
		this.store_logo_url = Utils.getJSONOptionalString(json, "store_logo_url");

		this.title = json.getString("title");
		this.description = json.getString("description");

		this.poster_thumb_url = json.getString("poster_thumb_url");
		this.poster_url = json.getString("poster_url");

		// start and end are read as int and widened to long.
		this.start = json.getInt("start");
		this.end = json.getInt("end");
		
		this.is_repeated = Utils.getJSONBoolean(json, "is_repeated");
		this.time_info = Utils.getJSONLongCoupleArray(json, "time_info");

		this.room_data = json.getString("room_data");
		this.location = json.getString("location");

		this.latitude = json.getDouble("latitude");
		this.longitude = json.getDouble("longitude");

		this.likes = json.getInt("likes");
		this.dislikes = json.getInt("dislikes");

		this.attends = json.getInt("attends");
		this.checkins = json.getInt("checkins");
		// 0 and false are passed as the defaults for these optional keys, which matches the short
		// constructor's values.
		this.user_attend = Utils.getJSONOptionalInteger(json, "user_attend", 0);
		this.is_featured = Utils.getJSONOptionalBoolean(json, "is_featured", false);

		this.avg_rating_percent = json.getInt("avg_rating_percent");
		this.rating_scale_maximum = json.getInt("rating_scale_maximum");
		
		// Unlike the other optional strings, this call passes null explicitly as the default.
		this.custom_basic_feedback_label = Utils.getJSONOptionalString(json, "custom_basic_feedback_label", null);
		
		this.attend_verification_methods = Utils.getJSONIntegerArray(json, "attend_verification_methods");

		// optional fields
		this.address = Utils.getJSONOptionalString(json, "address");
		this.city = Utils.getJSONOptionalString(json, "city");
		this.province = Utils.getJSONOptionalString(json, "province");
		this.country = Utils.getJSONOptionalString(json, "country");
		this.postal_code = Utils.getJSONOptionalString(json, "postal_code");
		this.user_like = Utils.getJSONOptionalInteger(json, "user_like");
		this.user_checkin = Utils.getJSONOptionalInteger(json, "user_checkin");
		
		this.user_rating_percent = Utils.getJSONOptionalInteger(json, "user_rating_percent", -1);
		this.user_feedback_text = Utils.getJSONOptionalString(json, "user_feedback_text");
		this.user_attend_verified = Utils.getJSONOptionalBoolean(json, "user_attend_verified", false);
	}

	/**
	 * @param event
	 * @return a string containing the event's location information
	 */
	public static String getLocationString(Event event) {
		// A null event gives an empty string instead of throwing.
		if (event == null) {
			return "";
		}

		// With location "Hall B", room_data "204" and address "12 King St" the result is "Hall B
		// 204\n12 King St". With only room_data "204" it is "204\n". With neither location nor
		// room_data it is just the address, and with nothing set it is "".
		StringBuilder sb = new StringBuilder();
		
		if(!Utils.isStringNullOrEmpty(event.location)) {
			sb.append(event.location);
		}
		
		// A space is added only when both parts are present, so a single part gets no stray space.
		if(!Utils.isStringNullOrEmpty(event.location) && !Utils.isStringNullOrEmpty(event.room_data)) {
			sb.append(" ");
		}
		
		if(!Utils.isStringNullOrEmpty(event.room_data)) {
			sb.append(event.room_data);
		}
		
		// The newline follows only a non-empty first line, so an address alone is not preceded by
		// a blank line.
		if(!Utils.isStringNullOrEmpty(event.location) ||  !Utils.isStringNullOrEmpty(event.room_data)) {
			sb.append("\n");
		}
		
		if(!Utils.isStringNullOrEmpty(event.address)) {
			sb.append(event.address);
		}

		return sb.toString();
	}
	
	@Override
	public String getDescription() {
		return this.description;
	}

	public String getHostThumbImageUrl() {
		// This is the reverse order of getThumbImageUrl: the store logo comes first, and the
		// poster thumbnail is used when the logo is null or empty, even if the thumbnail is empty
		// too.
		if(Utils.isStringNullOrEmpty(this.store_logo_url)) {
			return this.poster_thumb_url;
		}
		
		return this.store_logo_url;
	}

	@Override
	public int getId() {
		return this.id;
	}

	public String getImageUrl() {
		// When poster_url is null or empty this falls back to the store logo, not to the
		// thumbnail.
		if(Utils.isStringNullOrEmpty(this.poster_url)){
			return this.store_logo_url;
		}
		
		return this.poster_url;
	}

	@Override
	public long getStart() {
		return this.start;
	}

	@Override
	public String getThumbImageUrl() {
		// The poster thumbnail comes first and the store logo is the fallback. With the short
		// constructor and an empty thumbnail, this returns the default "" store_logo_url.
		if(Utils.isStringNullOrEmpty(this.poster_thumb_url)) {
			return this.store_logo_url;
		}
		
		return this.poster_thumb_url;
	}

	@Override
	public String getTitle() {
		return this.title;
	}
}
