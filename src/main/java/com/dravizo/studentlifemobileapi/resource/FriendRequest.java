/*
 * Holds one friend request read from JSON. The ids, message and send time are required, while the
 * other party's User is built only when present.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class FriendRequest extends AbstractResource {
	public final int id;
	public final int user_id;
	public final int recipient_user_id;
	public final String message;
	public final int time_sent;

	public final User other_user; // could be null

	/**
	 * Constructor
	 * 
	 * @param jsonString
	 * @throws JSONException
	 */
	public FriendRequest(String jsonString) throws JSONException {
		this(new JSONObject(jsonString));
	}

	/**
	 * Constructor
	 * 
	 * @param json
	 * @throws JSONException
	 */
	public FriendRequest(JSONObject json) throws JSONException {
		super(json);
		this.id = json.getInt("id");
		this.user_id = json.getInt("user_id");
		this.recipient_user_id = json.getInt("recipient_user_id");

		this.message = json.getString("message");
		this.time_sent = json.getInt("time_sent");

		// Without the key, other_user is null. With it, the nested object is parsed by User, and a
		// failure there aborts this constructor too.
		if (json.has("other_user")) {
			this.other_user = new User(json.getJSONObject("other_user"));
		}
		else {
			this.other_user = null;
		}
	}
}
