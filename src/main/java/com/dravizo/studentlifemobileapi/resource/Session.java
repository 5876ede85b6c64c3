/*
 * Models a login session decoded from JSON and works out how long it has left. expire_time is
 * compared with the current clock in seconds, and getTimeToLive turns the difference into
 * milliseconds.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Session extends AbstractResource {

	public final String id;
	public final long expire_time;
	public final boolean is_first_session;
	public final boolean is_trial;
	public final long trial_time_left;
	
	
	/**
	 * Parses the text and delegates to the JSONObject constructor.
	 */
	public Session(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public Session(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getString("id");
		this.expire_time = jsonObject.getLong("expire_time");
		this.is_first_session = Utils.getJSONBoolean(jsonObject, "is_first_session");
		this.is_trial = Utils.getJSONBoolean(jsonObject, "is_trial");
		this.trial_time_left = jsonObject.getLong("trial_time_left");
	}
	
	
	public long getTimeToLive() {	
		// Example: expire_time 1000 and a clock of 400500 ms (400 s after integer division) give
		// (1000 - 400) * 1000 = 600000 ms; an expired session gives a negative value.
		return (this.expire_time - ((long) System.currentTimeMillis() / 1000L)) * 1000L;
	}
}
