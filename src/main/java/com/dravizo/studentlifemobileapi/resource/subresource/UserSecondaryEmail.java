package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * An email address the user added beside the primary one
 */
public final class UserSecondaryEmail extends AbstractResource.AbstractSubResource {

	public final String secondary_email;
	
	/**
	 * 1 when the address is verified
	 */
	public final int status;
	
	
	public UserSecondaryEmail(JSONObject jo) throws JSONException {
		super(jo);
		this.secondary_email = jo.getString("secondary_email");
		this.status = jo.getInt("status");
	}
}
