package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.studentlifemobileapi.resource.CampusLink;
import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The features of the app that the school has turned on
 */
public final class FeatureInfo extends AbstractResource.AbstractSubResource {

	public final boolean campus_wall_enabled;
	public final boolean group_wall_enabled;
	public final boolean campus_events_enabled;
	public final boolean attendance_verification_enabled;
	
	/**
	 * The link of the feedback button, its url is empty when the school has no feedback link
	 */
	public final CampusLink feedback_link_data;
	
	
	public FeatureInfo(JSONObject jo) throws JSONException {
		super(jo);
		this.campus_wall_enabled = Utils.getJSONBoolean(jo, "campus_wall_enabled");
		this.group_wall_enabled = Utils.getJSONBoolean(jo, "group_wall_enabled");
		this.campus_events_enabled = Utils.getJSONBoolean(jo, "campus_events_enabled");
		this.attendance_verification_enabled = Utils.getJSONBoolean(jo, "attendance_verification_enabled");
		this.feedback_link_data = jo.has("feedback_link_data") ? new CampusLink(jo.getJSONObject("feedback_link_data")) : new CampusLink("", "");
	}
}
