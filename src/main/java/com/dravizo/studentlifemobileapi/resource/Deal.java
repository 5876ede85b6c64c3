/*
 * Parses a store deal from JSON, with its text and images, timing, usage and flag limits, reaction
 * counts and optional per-user fields. The required keys use strict getters and throw
 * JSONException when absent. code, ref_code, user_usage and user_like are read through Utils'
 * optional readers and are the only fields marked @Nullable. All fields are final, so a Deal does
 * not change after construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class Deal extends AbstractResource {
	
	public final int id;
	public final int store_id;
	
	public final String title;
	public final String description;
	public final String image_thumb_url;
    public final String image_url;
	public final int start;
	/**
	 * Read with getLong, unlike start, which uses getInt, so expiration can hold values beyond the
	 * int range.
	 */
	public final long expiration;
	public final int dtype;
	public final int max_usage;
	public final int rep_limit;
	public final int usagecount;
	public final int flagcount;
	public final int likes;
	public final int dislikes;
	
	@Nullable public final String code;
	@Nullable public final Integer ref_code;
	@Nullable public final Integer user_usage;
	@Nullable public final Integer user_like;
	
	
	public Deal(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	public Deal(JSONObject json_object) throws JSONException {
		super(json_object);
		
		this.id = json_object.getInt("id");
		this.store_id = json_object.getInt("store_id");
    	this.title = json_object.getString("title");
    	this.description = json_object.getString("description");
    	this.image_thumb_url = json_object.getString("image_thumb_url");
        this.image_url = json_object.getString("image_url");
    	this.start = json_object.getInt("start");
    	this.expiration = json_object.getLong("expiration");
    	this.dtype = json_object.getInt("dtype");
    	this.max_usage = json_object.getInt("max_usage");
    	this.rep_limit = json_object.getInt("rep_limit");
    	this.usagecount = json_object.getInt("usagecount");
    	this.flagcount = json_object.getInt("flagcount");
    	this.likes = json_object.getInt("likes");
    	this.dislikes = json_object.getInt("dislikes");
    	
    	this.code = Utils.getJSONOptionalString(json_object, "code");
    	this.ref_code = Utils.getJSONOptionalInteger(json_object, "ref_code");
    	this.user_usage = Utils.getJSONOptionalInteger(json_object, "user_usage");
    	this.user_like = Utils.getJSONOptionalInteger(json_object, "user_like");
	}
	
}
