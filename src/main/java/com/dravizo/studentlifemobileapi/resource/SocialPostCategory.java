/*
 * Parses a post category from JSON into its id, name, description, icon link, type and three
 * flags: is_default, is_postable and receive_notification. The string constructor parses text and
 * delegates to the JSON constructor, which throws JSONException for any missing required key.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class SocialPostCategory extends AbstractResource {
	/**
	 * Constructor from a string representation of a JSON object
	 * @throws org.json.JSONException
	 */
	public SocialPostCategory (String postCategoryStr) throws JSONException {
		this(new JSONObject(postCategoryStr));
	}
	
	/**
	 * Constructor from a JSON object
	 * @throws org.json.JSONException
	 */
	public SocialPostCategory (JSONObject postCategoryObj) throws JSONException {
		super(postCategoryObj);
		
		this.id = postCategoryObj.getInt("id");
		this.name = postCategoryObj.getString("name");
		this.description = postCategoryObj.getString("description");
        // icon_url is optional, and an empty string is passed as its fallback rather than null.
        this.icon_url = Utils.getJSONOptionalString(postCategoryObj, "icon_url", "");
		this.type = postCategoryObj.getInt("type");
		this.is_default = postCategoryObj.getBoolean("is_default");
		this.is_postable = postCategoryObj.getBoolean("is_postable");
		// receive_notification falls back to true when absent and is the only non-final field, so
		// it can be changed after parsing.
		this.receive_notification = Utils.getJSONOptionalBoolean(postCategoryObj, "receive_notification", true);
	}

	/**
	 * Fields
	 */
	public final int id;
	public final String name;
	public final String description;
	public final String icon_url;
	public final int type;
	public final boolean is_default;
	public final boolean is_postable;
	public boolean receive_notification;
}
