package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A verified visit of the user to a campus service provider, which the user may rate
 */
public final class UserVerifiedCheckin extends AbstractResource.AbstractSubResource {

	public final int verified_checkin_id;
	
	/**
	 * unix timestamp (seconds) of the checkin
	 */
	public final long checkin_time;
	
	/**
	 * -1 if the user has not rated this checkin yet
	 */
	public final int user_rating_percent;
	public final String user_feedback_text;
	
	
	public UserVerifiedCheckin(JSONObject jo) throws JSONException {
		super(jo);
		this.verified_checkin_id = jo.getInt("verified_checkin_id");
		this.checkin_time = jo.getLong("checkin_time");
		this.user_rating_percent = Utils.getJSONOptionalInteger(jo, "user_rating_percent", -1);
		this.user_feedback_text = Utils.getJSONOptionalString(jo, "user_feedback_text", "");
	}
}
