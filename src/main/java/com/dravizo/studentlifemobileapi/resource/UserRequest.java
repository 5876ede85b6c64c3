/*
 * Builds a request sent by another user from JSON text or an object. It requires id, sender, type,
 * message and time, and attaches the sender's profile only when other_user is present.
 */
package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserRequest extends AbstractResource {
	
	
	public UserRequest(String str) throws JSONException {
		this(new JSONObject(str));
	}
	
	public UserRequest(JSONObject obj) throws JSONException {
		super(obj);
		
		
		this.id = obj.getInt("id");
		this.requesting_user_id = obj.getInt("requesting_user_id");
		this.request_type = obj.getInt("request_type");
		this.message = obj.getString("message");
		this.time = obj.getInt("time");
		
		if(obj.has("other_user")){
			this.other_user = new User(obj.getJSONObject("other_user"));
		}else{
			this.other_user = null;
		}
	}
	
	/*
	 * Constants
	 */
	
	public static final int USER_REQUEST_TYPE_SCHEDULE_REQUEST = 1;
	
	public final int id;
	
	public final int requesting_user_id;
	
	/**
	 * Compared against the constants declared above, where 1 marks a schedule request.
	 */
	public final int request_type;
	
	public final String message;
	
	public final int time;
	
	public final User other_user;
}
