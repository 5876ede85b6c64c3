/*
 * Turns one server JSON object describing a group discussion thread into public fields matching
 * FeedPostThread, including its images, comment counters and vote counts. The string constructor
 * parses the text and delegates to the JSON constructor. Most keys are read with org.json getters
 * that throw JSONException when absent or mistyped, so a single missing required key rejects the
 * thread. is_hidden, school_name and user_status go through optional helpers, and likes, dislikes
 * and user_like are the only fields left mutable.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupThread extends AbstractResource implements FeedPostThread {
	/**
	 * Constructor from a string representation of a JSON object
	 */
	public SocialGroupThread (String groupThreadStr) throws JSONException {
		this(new JSONObject(groupThreadStr));
	}

	/**
	 * Constructor from a JSON object
	 */
	public SocialGroupThread (JSONObject groupThreadObj) throws JSONException {
		super(groupThreadObj);		
		
		this.id = groupThreadObj.getInt("id");
		this.user_id = groupThreadObj.getInt("user_id");
		this.group_id = groupThreadObj.getInt("group_id");
		this.school_id = groupThreadObj.getInt("school_id");
		this.display_name = groupThreadObj.getString("display_name");
		this.is_anonymous = Utils.getJSONBoolean(groupThreadObj, "is_anonymous");
        // Passes false as the fallback value for a missing is_hidden key.
        this.is_hidden = Utils.getJSONOptionalBoolean(groupThreadObj, "is_hidden", false);
		this.post_type = groupThreadObj.getInt("post_type");
		this.message = groupThreadObj.getString("message");
		this.has_image = Utils.getJSONBoolean(groupThreadObj, "has_image");
		// The image array key is required even when has_image is false, since getJSONArray throws
		// when it is missing; WallImage turns it into the non-null list.
		this.image_list = WallImage.createListFromJSON(groupThreadObj.getJSONArray("image_list"));
		this.added_time = groupThreadObj.getInt("added_time");
		// comment_count, last_comment_time and num_unread_comments are all required, so a thread
		// payload without comment statistics fails to parse.
		this.comment_count = groupThreadObj.getInt("comment_count");
		this.last_comment_time = groupThreadObj.getInt("last_comment_time");
		this.num_unread_comments = groupThreadObj.getInt("num_unread_comments");
		this.likes = groupThreadObj.getInt("likes");
		this.dislikes = groupThreadObj.getInt("dislikes");
		this.user_like = groupThreadObj.getInt("user_like");
		this.avatar_thumb = groupThreadObj.getString("avatar_thumb");
		// school_name is optional and declared nullable, unlike school_id above, which is
		// required.
		this.school_name = Utils.getJSONOptionalString(groupThreadObj, "school_name");
		// user_status is optional and nullable, read the same way as in the comment class.
		this.user_status = Utils.getJSONOptionalInteger(groupThreadObj, "user_status");
	}
	
	/**
     * @see FeedPostThread
     */
	public final int id;
	/**
     * @see FeedPostThread
     */
	public final int user_id;
    /**
     * @see FeedPostThread
     */
	public final int group_id;
    /**
     * @see FeedPostThread
     */
	public final int school_id;
    /**
     * @see FeedPostThread
     */
	public final String display_name;
    /**
     * @see FeedPostThread
     */
	public final boolean is_anonymous;
    /**
     * @see FeedPostThread
     */
    public final boolean is_hidden;
    /**
     * @see FeedPostThread
     */
	public final int post_type;
    /**
     * @see FeedPostThread
     */
	public final String message;
    /**
     * @see FeedPostThread
     */
	public final boolean has_image;
    /**
     * @see FeedPostThread
     */
	@NonNull
    public final List<WallImage> image_list;
    /**
     * @see FeedPostThread
     */
	public final int added_time;
    /**
     * @see FeedPostThread
     */
	public final int comment_count;
    /**
     * @see FeedPostThread
     */
	public final int last_comment_time;
    /**
     * @see FeedPostThread
     */
	public final int num_unread_comments;
    /**
     * @see FeedPostThread
     */
	public int likes;
    /**
     * @see FeedPostThread
     */
	public int dislikes;
    /**
     * @see FeedPostThread
     */
	public int user_like;
    /**
     * @see FeedPostThread
     */
	public final String avatar_thumb;
    /**
     * @see FeedPostThread
     */
	@Nullable
    public final String school_name;
    /**
     * @see FeedPostThread
     */
	@Nullable
    public final Integer user_status;
}
