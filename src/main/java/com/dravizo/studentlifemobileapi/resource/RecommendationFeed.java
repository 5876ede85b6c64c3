/*
 * Reads a recommendation feed item's id, obj_type and vote_type from JSON. It keeps the whole
 * JSONObject so that content specific to the object type can be read later.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

public class RecommendationFeed extends AbstractResource{
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_WALL_THREAD = 1;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_WALL_COMMENT = 2;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_EVENT = 3;
	public static final int RECOMMENDATION_FEED_TYPE_CAMPUS_SERVICE = 4;
	
	public final int id;
	public final int obj_type;
	public final int vote_type;
	
	@NonNull public final JSONObject rawJSONObject;
	
	/**
	 * Keeps the raw JSON object so the type-specific content can be read later
	 * @param json
	 * @throws JSONException
	 */
	public RecommendationFeed(@NonNull JSONObject json) throws JSONException{
		this.id = json.getInt("id");
		this.obj_type = json.getInt("obj_type");
		this.vote_type = json.getInt("vote_type");
		
		// The same object is stored, not a copy, so any later change the caller makes to it shows
		// through here.
		this.rawJSONObject = json;
		
	}
}
