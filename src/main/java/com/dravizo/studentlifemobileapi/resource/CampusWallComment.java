/*
 * Parses one comment on a campus wall thread from JSON into a FeedPostComment, tied to a thread by
 * campus_thread_id. Author, text, image list, timestamps and reaction counts are required keys
 * read with strict getters, while is_hidden, school_name, user_status and like_user_data are
 * optional. The reaction fields likes, dislikes and user_like are non-final, so they can be
 * changed in place after parsing, while everything else is fixed at construction.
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

public final class CampusWallComment extends AbstractResource implements FeedPostComment {
	
	public final int id;
	public final int user_id;
	public final int campus_thread_id;
	
	public final String display_name;
	public final boolean is_anonymous;
	public final boolean is_hidden;
	public final int post_type;
	public final String comment;
	public final boolean has_image;
	/**
	 * Built from a required image_list array, which is read independently of has_image, so the
	 * list is parsed even when has_image is false.
	 */
	@NonNull public final List<WallImage> image_list;
	public final int added_time;
	
	public int likes;
	public int dislikes;
	public int user_like;
	public final String avatar_thumb;
	
	public final @Nullable String school_name;
	public final @Nullable Integer user_status;
	public final List<SimpleUser> like_user_data;

	public CampusWallComment(String json_string) throws JSONException {
        this(new JSONObject(json_string));
    }
    public CampusWallComment(JSONObject json_object) throws JSONException {
    	super(json_object);
    	
    	this.id = json_object.getInt("id");
    	this.user_id = json_object.getInt("user_id");
    	this.campus_thread_id = json_object.getInt("campus_thread_id");
    	
    	this.display_name = json_object.getString("display_name");
    	this.is_anonymous = Utils.getJSONBoolean(json_object, "is_anonymous");
    	// is_hidden defaults to false when absent, whereas is_anonymous and has_image are
    	// required.
    	this.is_hidden = Utils.getJSONOptionalBoolean(json_object, "is_hidden", false);
    	this.post_type = json_object.getInt("post_type");
    	this.comment = json_object.getString("comment");
    	this.has_image = Utils.getJSONBoolean(json_object, "has_image");
    	this.image_list = WallImage.createListFromJSON(json_object.getJSONArray("image_list"));
    	this.added_time = json_object.getInt("added_time");
    	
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
