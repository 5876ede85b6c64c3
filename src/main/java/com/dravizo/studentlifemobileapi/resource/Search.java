/*
 * Models one search hit of mixed kind, whose obj_type matches one of the OBJ_TYPE_* strings. The
 * static type strings also build two preset filter values: every type but users, and that list
 * with the user type added. getName chooses which of two name fields to show, preferring
 * secondary_name when it has text. Each JSON key is required and read strictly.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Search extends AbstractResource {
	
	public static final String OBJ_TYPE_STORE = "store";
	public static final String OBJ_TYPE_CAMPUS_SERVICE = "campus_service";
	public static final String OBJ_TYPE_EVENT = "event";
	public static final String OBJ_TYPE_JOB = "job_listing";
	public static final String OBJ_TYPE_USER = "user";
	public static final String OBJ_TYPE_POI = "campus_poi";
	public static final String OBJ_TYPE_CAMPUS_LINK = "campus_link";
	public static final String OBJ_TYPE_CWT = "campus_thread";
	public static final String OBJ_TYPE_CWC = "campus_comment";
	public static final String OBJ_TYPE_GWT = "group_thread";
	public static final String OBJ_TYPE_GWC = "group_comment";
	
	/**
	 * Built once at class load from the ten non-user types in this array order; the exact joining
	 * format is set by Utils.objectCollectionToString.
	 */
	public static final String ALL_OBJ_TYPES_EXCEPT_USERS = Utils.objectCollectionToString(new String[] {
			OBJ_TYPE_CAMPUS_SERVICE,
			OBJ_TYPE_EVENT,
			OBJ_TYPE_JOB,
			OBJ_TYPE_CAMPUS_LINK,
			OBJ_TYPE_STORE,
			OBJ_TYPE_POI,
			OBJ_TYPE_CWT,
			OBJ_TYPE_CWC,
			OBJ_TYPE_GWT,
			OBJ_TYPE_GWC,
	});
	
	/**
	 * Adds a comma and OBJ_TYPE_USER to the end of the string above, so the user type always comes
	 * last.
	 */
	public static final String ALL_OBJ_TYPES = ALL_OBJ_TYPES_EXCEPT_USERS + "," + OBJ_TYPE_USER;
	
	
	

	public final int id;
	/**
	 * Expected to match one of the OBJ_TYPE_* constants, but the value is stored without a check.
	 */
	public final String obj_type;
	@Deprecated
	public final String name;
	@Deprecated
	public final String secondary_name;
	public final String description;
	public final String img_url;
	public final double latitude;
	public final double longitude;
	public final int start;
	public final int end;
	public final int category;
	
	
	/**
	 * All eleven keys are required, including the deprecated name fields, so a response without
	 * "secondary_name" throws a JSONException.
	 */
	public Search(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.obj_type = jsonObject.getString("obj_type");
		this.name = jsonObject.getString("name");
		this.secondary_name = jsonObject.getString("secondary_name");
		this.description = jsonObject.getString("description");
		this.img_url = jsonObject.getString("img_url");
		this.latitude = jsonObject.getDouble("latitude");
		this.longitude = jsonObject.getDouble("longitude");
		this.start = jsonObject.getInt("start");
		this.end = jsonObject.getInt("end");
		this.category = jsonObject.getInt("category");
	}
	
	/**
	 * Returns secondary_name when the helper reports it as neither null nor empty; for example,
	 * secondary_name "" with name "Library" returns "Library".
	 */
	public final String getName() {
		if(Utils.isStringNullOrEmpty(this.secondary_name)) {
			return this.name;
		}
		return this.secondary_name;
	}
}
