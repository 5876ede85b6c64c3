/*
 * Models a school record received as JSON, turning each key of one JSONObject into a public final
 * field when the object is constructed. Required keys are read with the strict JSONObject getters,
 * so a missing or mistyped key aborts construction with a JSONException. Optional keys are read
 * through Utils helpers and are filled without failing. Nested campuses are built by
 * ResourceFactory as SchoolCampus resources, and the two email-suffix lists come from string
 * arrays. The four premium-level constants give the known values of premium_level, from 0 (free)
 * up to 3 (white label enforced).
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;
import com.dravizo.studentlifemobileapi.resource.subresource.SchoolCampus;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class School extends AbstractResource {

	/**
	 * Default, free and no white labeling
	 */
	public static final int SCHOOL_PREMIUM_LEVEL_DEFAULT = 0; // free
	
	/**
	 * Premium, won't enforce white label
	 */
	public final static int SCHOOL_PREMIUM_LEVEL_PAID_GENERIC = 1;
	
	/**
	 * Premium, optional white label
	 */
    public final static int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_OPTIONAL = 2;

    /**
     * Premium, enforced white label.
     */
    public final static int SCHOOL_PREMIUM_LEVEL_PAID_WHITE_LABEL_ENFORCED = 3;

				
				
	public final int id;
	public final String name;
	public final String short_name;
	public final boolean is_verified;
	public final double latitude;
	public final double longitude;
	public final String logo_url;
	public final int main_union_store_id;
	public final boolean wall_unlocked;
	public final int wall_unlock_num;
	/**
	 * Holds one of the SCHOOL_PREMIUM_LEVEL_* values; the value is copied from JSON as is, so any
	 * other integer is kept without a check.
	 */
	public final int premium_level;
	public final String app_url_ios;
	public final String app_url_android;
	public final boolean has_multi_campus;
	public final String promo_site_url;
	/**
	 * Boxed so it can stay null when the optional helper finds no user_num, unlike the primitive
	 * int fields above.
	 */
	public final @Nullable Integer user_num;
	public final @Nullable String branding_color;
	public final @Nullable String ui_branding_color;
	public final List<SchoolCampus> campuses;
	public final List<String> allowed_email_suffixes;
	public final List<String> official_email_suffixes;
	
	
	/**
	 * Parses the raw text first, so malformed JSON fails here with a JSONException before any
	 * field is read.
	 */
	public School(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	/**
	 * Keys are read in field order; the first missing required key (for example no "latitude")
	 * throws, and no School is produced.
	 */
	public School(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.short_name = jsonObject.getString("short_name");
		this.is_verified = Utils.getJSONBoolean(jsonObject, "is_verified");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		this.logo_url = jsonObject.getString("logo_url");
		this.main_union_store_id = jsonObject.getInt("main_union_store_id");
		this.wall_unlocked = Utils.getJSONBoolean(jsonObject, "wall_unlocked");
		this.wall_unlock_num = jsonObject.getInt("wall_unlock_num");
		this.premium_level = jsonObject.getInt("premium_level");
		this.app_url_ios = jsonObject.getString("app_url_ios");
		this.app_url_android = jsonObject.getString("app_url_android");
		this.has_multi_campus = Utils.getJSONBoolean(jsonObject, "has_multi_campus");
		// Passes an empty-string default, unlike branding_color below, which is called without a
		// default and is declared @Nullable.
		this.promo_site_url = Utils.getJSONOptionalString(jsonObject, "promo_site_url", "");
		this.user_num = Utils.getJSONOptionalInteger(jsonObject, "user_num");
		this.branding_color = Utils.getJSONOptionalString(jsonObject, "branding_color");
		this.ui_branding_color = Utils.getJSONOptionalString(jsonObject, "ui_branding_color");
		// When "campuses" is absent the list is a new empty ArrayList, never null; if the key is
		// present but not an array, getJSONArray throws.
		this.campuses = jsonObject.has("campuses") ? ResourceFactory.createResourcesListFromJSON(SchoolCampus.class, jsonObject.getJSONArray("campuses")) : new ArrayList<SchoolCampus>();
		this.allowed_email_suffixes = Utils.getJSONStringArray(jsonObject, "allowed_email_suffixes");
		// Kept in a separate list from allowed_email_suffixes; both are read with the same helper.
		this.official_email_suffixes = Utils.getJSONStringArray(jsonObject, "official_email_suffixes");
	}
}
