/*
 * Parses a campus tour from a JSON object, with its metadata and the list of campus points of
 * interest it visits. The scalar fields are required keys read with strict getters.
 * school_locations is read as a string and handed to ResourceFactory together with
 * CampusPOI.class.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.studentlifemobileapi.resource.factory.ResourceFactory;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusTour extends AbstractResource {

	public final int id;
	public final int store_id;
	
	public final String name;
	public final String description;
	public final String img_url;
	
	public final int num_locations;
	public final List<CampusPOI> school_locations;
	
    public CampusTour(String json_string) throws JSONException {
    	this(new JSONObject(json_string));
    }
    public CampusTour(JSONObject json_object) throws JSONException {
    	super(json_object);
        this.id = json_object.getInt("id");
        this.name = json_object.getString("name");
        this.description = json_object.getString("description");
        this.img_url = json_object.getString("img_url");
        
        this.num_locations = json_object.getInt("num_locations");
        this.store_id = json_object.getInt("store_id");

        // A missing school_locations yields an empty list, so num_locations can be non-zero while
        // the list is empty.
        this.school_locations = json_object.has("school_locations") ? ResourceFactory.createResourcesListFromJSON(CampusPOI.class, json_object.getString("school_locations")) : new ArrayList<>();
    }
	
	
}
