/*
 * Reads one campus from a JSON object into final fields: its id, its name and the map center's
 * coordinates.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One campus of a school, with the point the map centers on
 */
public final class SchoolCampus extends AbstractResource.AbstractSubResource {

	public final int id;
	public final String name;
	public final double latitude;
	public final double longitude;
	
	
	/**
	 * Every key is required: getInt, getString and getDouble throw JSONException when a key is
	 * missing or can't be converted.
	 */
	public SchoolCampus(JSONObject jo) throws JSONException {
		super(jo);
		this.id = jo.getInt("id");
		this.name = jo.getString("name");
		this.latitude = jo.getDouble("latitude");
		this.longitude = jo.getDouble("longitude");
	}
}
