/*
 * Builds a record of one comment on a group thread by reading a server JSON object into public
 * fields that match FeedPostComment. The string constructor parses text and hands the resulting
 * object to the JSON constructor, so both paths go through the same key reads. Required keys are
 * read with org.json getters, which throw JSONException when a key is missing or of the wrong
 * type, so one bad field rejects the whole comment. Only the three vote fields stay mutable after
 * construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.WallImage;
import com.dravizo.utils.Utils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SocialGroupComment extends AbstractResource implements FeedPostComment {
	/**
	 * Constructor from a string representation of a JSON object
	 */
	public SocialGroupComment (String groupCommentStr) throws JSONException {
		// Invalid JSON text throws JSONException here, before any field is set.
		this(new JSONObject(groupCommentStr));
	}
	
	/**
	 * Constructor from a JSON object
	 */
	public SocialGroupComment (JSONObject groupCommentObj) throws JSONException {
		super(groupCommentObj);
		
		this.id = groupCommentObj.getInt("id");
		this.user_id = groupCommentObj.getInt("user_id");
		this.group_thread_id = groupCommentObj.getInt("group_thread_id");
		this.display_name = groupCommentObj.getString("display_name");
		this.is_anonymous = Utils.getJSONBoolean(groupCommentObj,"is_anonymous");
        // is_hidden is optional, with false passed as the fallback value for a missing key.
        this.is_hidden = Utils.getJSONOptionalBoolean(groupCommentObj, "is_hidden", false);
		this.post_type = groupCommentObj.getInt("post_type");
		this.comment = groupCommentObj.getString("comment");
		this.has_image = Utils.getJSONBoolean(groupCommentObj, "has_image");
		// The image array key is required even when has_image is false, because getJSONArray
		// throws on a missing key; the resulting list is declared non-null.
		this.image_list = WallImage.createListFromJSON(groupCommentObj.getJSONArray("image_list"));
		this.added_time = groupCommentObj.getInt("added_time");
		// likes, dislikes and user_like are the only non-final fields assigned here, so these
		// counts can be updated later without parsing the comment again.
		this.likes = groupCommentObj.getInt("likes");
		this.dislikes = groupCommentObj.getInt("dislikes");
		this.user_like = groupCommentObj.getInt("user_like");
		this.avatar_thumb = groupCommentObj.getString("avatar_thumb");
		// user_status is optional and the field is declared nullable, so callers must handle null
		// before unboxing.
		this.user_status = Utils.getJSONOptionalInteger(groupCommentObj, "user_status");
	}
	
	/**
	 * @see FeedPostComment
	 */
	public final int id;
	/**
	 * @see FeedPostComment
	 */
	public final int user_id;
    /**
     * @see FeedPostComment
     */
	public final int group_thread_id;
    /**
     * @see FeedPostComment
     */
	public final String display_name;
    /**
     * @see FeedPostComment
     */
	public final boolean is_anonymous;
    /**
     * @see FeedPostComment
     */
    public final boolean is_hidden;
    /**
     * @see FeedPostComment
     */
	public final int post_type;
    /**
     * @see FeedPostComment
     */
	public final String comment;
    /**
     * @see FeedPostComment
     */
	public final boolean has_image;
    /**
     * @see FeedPostComment
     */
	@NonNull
    public final List<WallImage> image_list;
    /**
     * @see FeedPostComment
     */
	public final int added_time;
    /**
     * @see FeedPostComment
     */
	public int likes;
    /**
     * @see FeedPostComment
     */
	public int dislikes;
    /**
     * @see FeedPostComment
     */
	public int user_like;
    /**
     * @see FeedPostComment
     */
	public final String avatar_thumb;
    /**
     * @see FeedPostComment
     */
	@Nullable
    public final Integer user_status;
}
