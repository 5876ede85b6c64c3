/*
 * Represents a store or campus service, built either from a server JSON object or directly from a
 * handful of values. The JSON constructor reads required identity, franchise, coordinate and item
 * fields, reads contact and address details through optional helpers, derives isService from the
 * category and attaches Twitter details only when that key exists. The value constructor fills
 * everything it is not given with empty strings, zeros, false or null. getLocationString and
 * getSecondaryName turn the parsed fields into display text.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.TwitterInfo;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Store extends AbstractResource {
	/*
	 * Constants
	 */
	//used to identify athletics section
	public static final int CATEGORY_ID_ATHLETICS = 16;
	//used to identify campus club category
	public static final int CATEGORY_ID_CAMPUS_CLUB = 0;
	//used to identify service category
	public static final int CATEGORY_ID_SERVICE = 19;
	
	/**
	 * Constructor from a string representation of a JSON object
	 * @throws org.json.JSONException
	 */
	public Store (String storeStr) throws JSONException {
		this(new JSONObject(storeStr));
	}
	
	/**
	 * Constructor from a JSON object
	 * @throws org.json.JSONException
	 */
	public Store (JSONObject storeObj) throws JSONException {
		super(storeObj);
		
		this.id = storeObj.getInt("id");
		this.name = storeObj.getString("name");
		this.secondary_name = storeObj.getString("secondary_name"); 
		this.category_id = storeObj.getInt("category_id");
		// isService is derived rather than read: a category_id of 19 gives true and any other
		// value gives false.
		this.isService = this.category_id == CATEGORY_ID_SERVICE;
		this.franchise_id = storeObj.getInt("franchise_id");
		this.franchise_name = storeObj.getString("franchise_name");
		this.franchise_logo_url = storeObj.getString("franchise_logo_url");
		this.latitude = storeObj.getDouble("latitude");
		this.longitude = storeObj.getDouble("longitude");
		this.logo_url = storeObj.getString("logo_url");	 
		this.item_preview = storeObj.getString("item_preview");	
        // group_id falls back to -1 when absent, while the value constructor sets it to 0.
        this.group_id = Utils.getJSONOptionalInteger(storeObj, "group_id", -1);
        this.user_group_creation_allowed = Utils.getJSONOptionalBoolean(storeObj, "user_group_creation_allowed", false);
		this.total_item_count = storeObj.getInt("total_item_count");
		
		// Every field read from here on is declared nullable, so callers must expect null for any
		// of them.
		this.description = Utils.getJSONOptionalString(storeObj, "description");
		this.room_info = Utils.getJSONOptionalString(storeObj, "room_info");
		this.location = Utils.getJSONOptionalString(storeObj, "location");
		this.address = Utils.getJSONOptionalString(storeObj, "address");
		this.city = Utils.getJSONOptionalString(storeObj, "city");
		this.province = Utils.getJSONOptionalString(storeObj, "province");
		this.country = Utils.getJSONOptionalString(storeObj, "country");	
		this.postal_code = Utils.getJSONOptionalString(storeObj, "postal_code");
		this.phone = Utils.getJSONOptionalString(storeObj, "phone");
		this.phone_ext = Utils.getJSONOptionalString(storeObj, "phone_ext");
		this.website = Utils.getJSONOptionalString(storeObj, "website");
		this.email = Utils.getJSONOptionalString(storeObj, "email");
		this.has_hours = Utils.getJSONOptionalBoolean(storeObj, "has_hours");
		this.likes = Utils.getJSONOptionalInteger(storeObj, "likes");
		this.dislikes = Utils.getJSONOptionalInteger(storeObj, "dislikes");
		this.user_like = Utils.getJSONOptionalInteger(storeObj, "user_like");
		
		// Twitter details are parsed only when the key is present; otherwise the field is null,
		// and a present key whose value is not an object throws JSONException.
		if (storeObj.has("twitter_info")) {
		    this.twitter_info = new TwitterInfo(storeObj.getJSONObject("twitter_info"));
		}
		else {
		    this.twitter_info = null;
		}
	}
	
	/*
	 * Second constructor
	 */
    @SuppressWarnings("deprecation")
	public Store(
            int id, boolean isService, String name,
            @Nullable String description, String logo_url,
            Double latitude, Double longitude, @Nullable String location,
            @Nullable String room_info, @Nullable String address,
            @Nullable String phone, @Nullable String website, @Nullable String email) {
        // latitude and longitude are unboxed into double fields, so they must not be null.
        // isService is taken as given rather than derived from category_id, which is fixed at 0
        // here.
        this.id = id;
        this.isService = isService;
        this.name = name;
        // Writing the deprecated secondary_name is why this constructor suppresses deprecation
        // warnings; leaving it empty lets getSecondaryName return the name instead.
        this.secondary_name = "";
        this.category_id = 0;
        this.franchise_id = 0;
        this.franchise_name = "";
        this.franchise_logo_url = "";
        this.latitude = latitude;
        this.longitude = longitude;
        this.logo_url = logo_url;
        this.item_preview = "";
        this.group_id = 0;
        this.user_group_creation_allowed = false;
        this.total_item_count = 0;
        this.description = description;
        this.room_info = room_info;
        this.location = location;
        this.address = address;
        this.city = "";
        this.province = "";
        this.country = "";
        this.postal_code = "";
        this.phone = phone;
        this.phone_ext = "";
        this.website = website;
        this.email = email;
        this.has_hours = false;
        this.likes = 0;
        this.dislikes = 0;
        this.user_like = 0;
        this.twitter_info = null;
    }
	
	/**
	 * Helper for creating a user readable location
	 */
	public static String getLocationString(Store store) {
		// A null store yields an empty string instead of throwing.
		if (store == null) {
			return "";
		}
        // Builds up to two lines: location and room info joined by a space, a newline if either
        // exists, then the address. For example location Hall, room 12 and address Road give Hall
        // 12, a newline, then Road; only an address gives just the address with no newline; all
        // three empty gives an empty string.
        StringBuilder locationInfoSb = new StringBuilder();
        if (!Utils.isStringNullOrEmpty(store.location)) {
            locationInfoSb.append(store.location);
        }
        // The space is added only when both parts will be written, so a single part carries no
        // stray separator.
        if (!Utils.isStringNullOrEmpty(store.location) &&
                !Utils.isStringNullOrEmpty(store.room_info)) {
            locationInfoSb.append(" ");
        }
        if (!Utils.isStringNullOrEmpty(store.room_info)) {
            locationInfoSb.append(store.room_info);
        }
        if (!Utils.isStringNullOrEmpty(store.location) ||
                !Utils.isStringNullOrEmpty(store.room_info)) {
            locationInfoSb.append("\n");
        }
        if (!Utils.isStringNullOrEmpty(store.address)) {
            locationInfoSb.append(store.address);
        }
        return locationInfoSb.toString();
    }
	
	/**
     * Secondary name, falling back to the name if not set
     */
    @SuppressWarnings("deprecation")
	public String getSecondaryName() {
        // Reads the deprecated field, hence the suppression, and returns name whenever the helper
        // reports secondary_name as null or empty.
        if (Utils.isStringNullOrEmpty(this.secondary_name)) {
            return this.name;
        } else {
            return this.secondary_name;
        }
    }

	/**
	 * Fields
	 */
	public final int id;
	public final String name;
	@Deprecated
	public final String secondary_name;
	public final int category_id;
	/**
	 * isService is not final, so it can change after construction even though category_id cannot.
	 */
	public boolean isService;
	public final int franchise_id;
	public final String franchise_name;
	public final String franchise_logo_url;
	public final double latitude;
	public final double longitude;
	public final String logo_url;	
	public final String item_preview;	
	public final int group_id;
	public final boolean user_group_creation_allowed;
	public final int total_item_count;
	@Nullable
    public final String description;
	@Nullable
    public final String room_info;
	@Nullable
    public final String location;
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
    public final String phone;
	@Nullable
    public final String phone_ext;
	@Nullable
    public final String website;
	@Nullable
    public final String email;
	@Nullable
    public final Boolean has_hours;
	@Nullable
    public final Integer likes;
	@Nullable
    public final Integer dislikes;
	@Nullable
    public final Integer user_like;
	
	/**
	 * twitter_info carries no nullable annotation but is null whenever the key is absent, and the
	 * value constructor sets it to null.
	 */
	public final TwitterInfo twitter_info;
}
