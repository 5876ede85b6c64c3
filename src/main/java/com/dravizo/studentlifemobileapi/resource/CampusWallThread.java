/*
 * Parses one campus wall post from JSON into a FeedPostThread, with its author, message, images,
 * comment statistics and reactions. Required keys use strict getters and throw JSONException if
 * missing, while is_hidden, school_name, user_status and like_user_data are optional. Only likes
 * and user_like are non-final, so those two can be updated in place after parsing, while dislikes
 * and everything else stay fixed.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThread extends AbstractResource implements FeedPostThread {
	
	public final int id;
	public final int school_id;
	public final int user_id;
	
	public final String display_name;
	public final boolean is_anonymous;
	public final boolean is_global;
	public final boolean is_hidden;
	public final int post_type;
	public final String message;
	public final boolean has_image;
	@NonNull public final List<WallImage> image_list;
	public final int added_time;
	/**
	 * comment_count, last_comment_time and num_unread_comments are required integers kept as the
	 * server sends them, not derived from any comment list here.
	 */
	public final int comment_count;
	public final int last_comment_time;
	public final int num_unread_comments;
	
	public int likes;
	public final int dislikes;
	public int user_like;
	public final String avatar_thumb;
	
	public final @Nullable String school_name;
	public final @Nullable Integer user_status;
	public final List<SimpleUser> like_user_data;
	
	public CampusWallThread(String json_string) throws JSONException {
        this(new JSONObject(json_string));
    }
    public CampusWallThread(JSONObject json_object) throws JSONException {
    	super(json_object);
    	
    	this.id = json_object.getInt("id");
    	this.user_id = json_object.getInt("user_id");
    	this.school_id = json_object.getInt("school_id");
    	
    	this.display_name = json_object.getString("display_name");
    	this.is_anonymous = Utils.getJSONBoolean(json_object, "is_anonymous");
    	this.is_global = Utils.getJSONBoolean(json_object, "is_global");
    	// Defaults to false when the key is absent.
    	this.is_hidden = Utils.getJSONOptionalBoolean(json_object, "is_hidden", false);
    	this.post_type = json_object.getInt("post_type");
    	this.message = json_object.getString("message");
    	this.has_image = Utils.getJSONBoolean(json_object, "has_image");
    	// A required array, parsed regardless of has_image.
    	this.image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));
    	this.added_time = json_object.getInt("added_time");
    	this.comment_count = json_object.getInt("comment_count");
    	this.last_comment_time = json_object.getInt("last_comment_time");
    	this.num_unread_comments = json_object.getInt("num_unread_comments");
    	
    	this.likes = json_object.getInt("likes");
    	this.dislikes = json_object.getInt("dislikes");
    	this.user_like = json_object.getInt("user_like");
    	
    	this.avatar_thumb = json_object.getString("avatar_thumb");
    	
    	this.school_name = Utils.getJSONOptionalString(json_object, "school_name");
    	this.user_status = Utils.getJSONOptionalInteger(json_object, "user_status");
    	// An absent like_user_data becomes an empty list rather than null.
    	this.like_user_data = json_object.has("like_user_data") ? SimpleUser.createListFromJSON(json_object.getJSONArray("like_user_data")) : new ArrayList<>();
    }
}
