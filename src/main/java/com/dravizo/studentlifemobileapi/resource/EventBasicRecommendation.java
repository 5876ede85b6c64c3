/*
 * Holds a reduced event record (id, title, start and two image URLs) read from a JSON object, with
 * getThumbImageUrl choosing which image to show.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class EventBasicRecommendation extends AbstractResource {
	public final int id;
	@Deprecated
	public final String store_logo_url;
	public final String title;
	@Deprecated
	public final String poster_thumb_url;
	public final long start;
	
	/**
	 * Constructor
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public EventBasicRecommendation(JSONObject json) throws JSONException {
		this.id = json.getInt("id");
		// Both image keys are optional and pass "" as the default.
		this.store_logo_url = Utils.getJSONOptionalString(json, "store_logo_url", "");
		this.title = json.getString("title");
		this.poster_thumb_url = Utils.getJSONOptionalString(json, "poster_thumb_url", "");
		this.start = json.getInt("start");
	}

	public String getThumbImageUrl() {
		// The poster thumbnail is used first, and the store logo when the thumbnail is null or
		// empty.
		if(Utils.isStringNullOrEmpty(this.poster_thumb_url)) {
			return this.store_logo_url;
		}
		
		return this.poster_thumb_url;
	}
}
