/*
 * Turns wall image JSON into immutable pairs of a full-size url and a thumbnail url, and offers
 * static helpers over lists of them. createListFromJSON builds one WallImage per array element, in
 * array order, through the constructor. The helpers then either read the first image or collect
 * every url in list order.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import android.support.annotation.NonNull;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represent an image associated with a wall entry
 *
 */
public class WallImage extends AbstractResource.AbstractSubResource {

	@NonNull
	public final String url;
	
	@NonNull
	public final String thumb_url;

	
	public WallImage(JSONObject wallImageJSONObject) throws JSONException {
		super();
		// getString throws JSONException when the key is absent, so a missing "url" or "thumb_url"
		// fails the whole construction.
		this.url = wallImageJSONObject.getString("url");
		this.thumb_url = wallImageJSONObject.getString("thumb_url");
	}
	
	/**
	 * Creates a list of WallImage objects from a JSONArray of WallImage JSON data
	 */
	@NonNull
	public static List<WallImage> createListFromJSON(JSONArray wall_images_array) throws JSONException {
		List<WallImage> wall_images_list = new ArrayList<>();
		for(int i = 0; i < wall_images_array.length(); i++){
			JSONObject wallImageJSONObject = wall_images_array.getJSONObject(i);
			// A malformed element throws out of the loop, so the caller gets no partial list.
			wall_images_list.add(new WallImage(wallImageJSONObject));
		}
		return wall_images_list;
	}

	
	// =============================================
	//               Static helpers
	// =============================================
	
	@NonNull
	public static String getImageUrl(@NonNull List<WallImage> wall_images_list) {
		// An empty list gives "" instead of failing on get(0); for two images, the first one's url
		// is returned.
		if(wall_images_list.isEmpty()) return "";
		return wall_images_list.get(0).url;
	}

	@NonNull
	public static String getImageThumbUrl(@NonNull List<WallImage> wall_images_list) {
		if(wall_images_list.isEmpty()) return "";
		return wall_images_list.get(0).thumb_url;
	}
	
	@NonNull
	public static List<String> getImagesUrl(@NonNull List<WallImage> wall_images_list) {
		List<String> out = new ArrayList<>();
		for(WallImage wall_image : wall_images_list){
			out.add(wall_image.url);
		}
		return out;
	}
	
	@NonNull
	public static List<String> getImagesThumbUrl(@NonNull List<WallImage> wall_images_list) {
		List<String> out = new ArrayList<>();
		for(WallImage wall_image : wall_images_list){
			out.add(wall_image.thumb_url);
		}
		return out;
	}
	
	public static boolean hasMultiImages(@NonNull List<WallImage> wall_images_list){
		// True only for two or more images; zero or one gives false.
		return wall_images_list.size() > 1;
	}
	
	
}
