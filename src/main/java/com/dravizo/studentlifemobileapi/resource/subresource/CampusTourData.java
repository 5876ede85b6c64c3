/*
 * Tour content for a campus POI, parsed from JSON. It holds counts, a proximity string, an
 * optional description, and lists of video, image and text data, where each image entry is a pair
 * of strings. Keys read with jo.get* are required and throw JSONException when missing.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;
import com.dravizo.utils.tuple.Tuple2;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusTourData extends AbstractResource.AbstractSubResource{
	
	public final int rank;
	
	public final int vid_count;
	
	public final int img_count;
	
	public final int txt_count;
	
	public final String verify_proximity;
	
	@Nullable
	public final String description;
	
	public final List<String> vid_data;
	
	public final List<Tuple2<String, String>> img_data;
	
	public final List<String> txt_data;

	
	public CampusTourData(JSONObject jo) throws JSONException{
		super(jo);
		
		this.rank = jo.getInt("rank");
		this.vid_count = jo.getInt("vid_count");
		this.img_count = jo.getInt("img_count");
		this.txt_count = jo.getInt("txt_count");
		this.verify_proximity = jo.getString("verify_proximity");
		// Read through the optional helper, so description may be null; every other field here
		// must not be null.
		this.description = Utils.getJSONOptionalString(jo, "description");
		
		this.vid_data = Utils.getJSONStringArray(jo, "vid_data");
		this.img_data = Utils.getJSONStringCoupleArray(jo, "img_data");
		this.txt_data = Utils.getJSONStringArray(jo, "txt_data");
	}
}
