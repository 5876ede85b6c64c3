/*
 * Models a minimal user: id, username and avatar thumbnail. It can be built from JSON, by hand, or
 * in bulk from a JSON array.
 */
package com.dravizo.studentlifemobileapi.resource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SimpleUser extends AbstractResource {


	public final int id;
	public final String username;
	public final String avatar_thumb_url;

	/**
	 * May be used to create a temporary user
	 */
	public SimpleUser(int id, String username, String avatar_thumb_url) {
		this.id = id;
		this.username = username;
		this.avatar_thumb_url = avatar_thumb_url;
	}


	/**
	 * All three keys are required; a missing one throws a JSONException.
	 */
	public SimpleUser(JSONObject jsonObject) throws JSONException {
		this.id = jsonObject.getInt("id");
		this.username = jsonObject.getString("username");
		this.avatar_thumb_url = jsonObject.getString("avatar_thumb_url");
	}

	/**
	 * Builds one SimpleUser per element, in array order; an empty array gives an empty list, and a
	 * non-object element or a missing key throws, so no partial list is returned.
	 */
	public static List<SimpleUser> createListFromJSON(JSONArray arr) throws JSONException {
		List<SimpleUser> list = new ArrayList<SimpleUser>();
		for(int i = 0; i < arr.length(); i++) {
			JSONObject jsonObject = arr.getJSONObject(i);
			list.add(new SimpleUser(jsonObject));
		}
		return list;
	}
}
