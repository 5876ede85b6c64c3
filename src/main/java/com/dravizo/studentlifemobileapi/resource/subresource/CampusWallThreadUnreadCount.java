/*
 * Number of unread campus wall threads, parsed from a JSON object or from its text form.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThreadUnreadCount extends AbstractResource.AbstractSubResource {
	
	public final int num_unread_threads;
	
	public CampusWallThreadUnreadCount(String s) throws JSONException{
		// Parses the raw string first, so malformed text throws JSONException before any field is
		// set.
		this(new JSONObject(s));
	}
	
	public CampusWallThreadUnreadCount(JSONObject jo) throws JSONException{
		super(jo);
		this.num_unread_threads = jo.getInt("num_unread_threads");
	}
}
