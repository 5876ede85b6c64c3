/*
 * Models a school campaign decoded from JSON: scalar details plus three lists of media data. Video
 * entries are plain strings, image entries are string pairs, and link entries pair a string with
 * an integer, each read by its own Utils helper. The counts are read on their own and are not
 * checked against the list sizes.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class SchoolCampaign extends AbstractResource {

	public final int id;
	public final String name;
	public final String description;
	public final String campaign_image_url;
	public final String campaign_detail_image_url;
	/**
	 * Read from its own key; nothing here ties it to the size of vid_data.
	 */
	public final int vid_count;
	public final int img_count;
	public final int link_count;
	public final List<String> vid_data;
	public final List<Tuple2<String, String>> img_data;
	public final List<Tuple2<String, Integer>> link_data;
	
	
	/**
	 * Parses the text and delegates, so malformed JSON throws before any field is set.
	 */
	public SchoolCampaign(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public SchoolCampaign(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
		this.description = jsonObject.getString("description");
		this.campaign_image_url = jsonObject.getString("campaign_image_url");
		this.campaign_detail_image_url = jsonObject.getString("campaign_detail_image_url");
		this.vid_count = jsonObject.getInt("vid_count");
		this.img_count = jsonObject.getInt("img_count");
		this.link_count = jsonObject.getInt("link_count");
		this.vid_data = Utils.getJSONStringArray(jsonObject, "vid_data");
		// Each element is a Tuple2 of two strings, built by a helper separate from the one used
		// for link_data.
		this.img_data = Utils.getJSONStringCoupleArray(jsonObject, "img_data");
		// Link entries pair a String with an Integer, unlike the all-string image pairs.
		this.link_data = Utils.getJSONStringAndIntegerArray(jsonObject, "link_data");
	}
}
