package com.dravizo.studentlifemobileapi.resource;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A category of campus services, as listed by the campus service path when asked for the categories only
 */
public final class CampusServiceCategory extends AbstractResource {

	public final int id;
	public final String name;
	
	
	public CampusServiceCategory(String jsonString) throws JSONException {this(new JSONObject(jsonString));}
	public CampusServiceCategory(JSONObject jsonObject) throws JSONException {
		super(jsonObject);
		this.id = jsonObject.getInt("id");
		this.name = jsonObject.getString("name");
	}
}
