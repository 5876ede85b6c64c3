/*
 * Parses a reduced FeedPostThread for recommendation lists. Only id is required, the strings go
 * through Utils' optional readers, and comment_count defaults to 0 when absent. It carries no
 * reaction fields, unlike CampusWallCommentBasicRecommendation, so nothing in it is updated after
 * construction.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusWallThreadBasicRecommendation extends AbstractResource implements FeedPostThread {
	
	public final int id;
	
	public final String display_name;
	public final String message;
	public final String image_thumb_url;
	public final int comment_count;
	public final String avatar_thumb;

	public CampusWallThreadBasicRecommendation(String json_string) throws JSONException {
        this(new JSONObject(json_string));
    }
    public CampusWallThreadBasicRecommendation(JSONObject json_object) throws JSONException {
    	super(json_object);
    	
    	this.id = json_object.getInt("id");
    	this.display_name = Utils.getJSONOptionalString(json_object, "display_name");
    	this.message = Utils.getJSONOptionalString(json_object, "message");
    	this.image_thumb_url = Utils.getJSONOptionalString(json_object, "image_thumb_url");
    	
    	this.comment_count = Utils.getJSONOptionalInteger(json_object, "comment_count", 0);
    	this.avatar_thumb = Utils.getJSONOptionalString(json_object, "avatar_thumb");
    }
}
