package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The Twitter account of a store (club, association...)
 */
public final class TwitterInfo extends AbstractResource.AbstractSubResource {

	/**
	 * the handle without its leading @
	 */
	public final String twitter_handle;
	
	
	public TwitterInfo(JSONObject jo) throws JSONException {
		super(jo);
		this.twitter_handle = jo.getString("twitter_handle");
	}
}
