/*
 * Builds a read-only inbox entry for one conversation with another user from JSON. The string
 * constructor parses the text and delegates to the object constructor. Missing required keys throw
 * JSONException, and the Utils helpers read the boolean flags. The other user's profile is nested
 * only when the response includes it.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInbox extends AbstractResource {
	
	
	public UserInbox(String str) throws JSONException {
		this(new JSONObject(str));
	}
	public UserInbox(JSONObject obj) throws JSONException {
		super(obj);
		
		this.id = obj.getInt("id");
		this.user_id = obj.getInt("user_id");
		this.other_user_id = obj.getInt("other_user_id");
		this.other_user_jid = obj.getString("other_user_jid");
		this.is_friend = Utils.getJSONBoolean(obj, "is_friend");
		this.friend_since = obj.getInt("friend_since");
		this.last_message_time = obj.getInt("last_message_time");
		this.last_message = obj.getString("last_message");
		this.last_message_is_image = Utils.getJSONBoolean(obj, "last_message_is_image");
		this.num_unread = obj.getInt("num_unread");
		this.last_message_was_received = Utils.getJSONBoolean(obj, "last_message_was_received");
		this.is_blocked = Utils.getJSONBoolean(obj, "is_blocked");

		// has() is also true for an explicit JSON null, and in that case getJSONObject throws
		// instead of leaving other_user null.
		if(obj.has("other_user")){
			this.other_user = new User(obj.getJSONObject("other_user"));
		}else{
			this.other_user = null;
		}
	}

	
	
	
	public final int id;
	
	public final int user_id;

    public final int other_user_id;

    public final String other_user_jid;

    public final boolean is_friend;

    public final int friend_since;

    public final long last_message_time;

    public final String last_message;

    public final boolean last_message_is_image;

    public final int num_unread;

    public final boolean last_message_was_received;

    public final boolean is_blocked;

    /**
     * Null when the response carries no other_user key, so check it before use.
     */
    public final User other_user;
	
}
