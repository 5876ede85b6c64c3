/*
 * Parses a lighter FeedPostComment used for recommendations. Only id is required, and the text
 * fields go through Utils' optional readers. campus_thread_id defaults to 0 when absent. likes,
 * dislikes and user_like are not assigned by the constructor, so they hold Java's default of 0
 * until set later.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallCommentBasicRecommendation extends AbstractResource implements FeedPostComment {
	
	public final int id;
	
	public final int campus_thread_id;
	public final String display_name;
	public final String comment;
	public final String image_thumb_url;
	public final String avatar_thumb;
	public int likes;
	public int dislikes;
	public int user_like;

	public CampusWallCommentBasicRecommendation(String json_string) throws JSONException {
        this(new JSONObject(json_string));
    }
    public CampusWallCommentBasicRecommendation(JSONObject json_object) throws JSONException {
    	super(json_object);
    	
    	this.id = json_object.getInt("id");
    	this.campus_thread_id = Utils.getJSONOptionalInteger(json_object, "campus_thread_id", 0);
    	this.display_name = Utils.getJSONOptionalString(json_object, "display_name");
    	this.comment = Utils.getJSONOptionalString(json_object, "comment");
    	this.image_thumb_url = Utils.getJSONOptionalString(json_object, "image_thumb_url");
    	this.avatar_thumb = Utils.getJSONOptionalString(json_object, "avatar_thumb");
    }
}
