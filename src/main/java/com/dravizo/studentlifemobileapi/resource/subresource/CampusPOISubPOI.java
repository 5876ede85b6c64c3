/*
 * Point of interest nested in a campus POI, parsed from JSON, that exposes the ICampusPOI getters
 * for id, names and coordinates. Keys read with jo.get* are required, and a missing one throws
 * JSONException. The nested extra_info object is parsed by CampusPOISubPOIExtraInfo, whose own
 * keys are optional. createListFromJSON builds one instance per array element. isJustContainer
 * treats a zero plan offset on both axes as having no position on the plan.
 */
package com.dravizo.studentlifemobileapi.resource.subresource;

import com.dravizo.studentlifemobileapi.resource.AbstractResource;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class CampusPOISubPOI extends AbstractResource.AbstractSubResource implements ICampusPOI{
	
	/**
	 * Values to compare against poi_type; no other type values are named here.
	 */
	public static final int POI_TYPE_BUS_STOP = 2;
	public static final int POI_TYPE_MOVING_BUS = 3;
	
	
	public final int id;
	public final String name;
	public final String short_name;
	public final String category_name;
	public final int poi_type;
	public final String plan_img_url;
	public final List<String> img_urls;
	public final int floor_num;
	public final double plan_x_offset;
	public final double plan_y_offset;
	public final double latitude;
	public final double longitude;
	public final CampusPOISubPOIExtraInfo extra_info;
	public final long last_updated_time;
	
	
	public CampusPOISubPOI(JSONObject jo) throws JSONException{
		super(jo);
		
		this.id = jo.getInt("id");
		this.name = jo.getString("name");
		this.short_name = jo.getString("short_name");
		this.category_name = jo.getString("category_name");
		this.poi_type = jo.getInt("poi_type");
		this.plan_img_url = jo.getString("plan_img_url");
		this.img_urls = Utils.getJSONStringArray(jo, "img_urls");
		this.floor_num = jo.getInt("floor_num");
		this.plan_x_offset = jo.getDouble("plan_x_offset");
		this.plan_y_offset = jo.getDouble("plan_y_offset");
		this.latitude = jo.getDouble("latitude");
		this.longitude = jo.getDouble("longitude");
		// The extra_info object itself must be present, although every key inside it is optional.
		this.extra_info = new CampusPOISubPOIExtraInfo(jo.getJSONObject("extra_info"));
		this.last_updated_time = jo.getLong("last_updated_time");
	}
	
	
	@Override
	public int getId() {
		return this.id;
	}

	@Override
	public String getName() {
		return this.name;
	}

	@Override
	public String getShortName() {
		return this.short_name;
	}

	@Override
	public double getLatitude() {
		return this.latitude;
	}

	@Override
	public double getLongitude() {
		return this.longitude;
	}

	@Override
	public CampusTourData getTourData() {
		// Sub-POIs carry no tour data, so this always returns null.
		return null;
	}
	
	public boolean isJustContainer(){
		// Uses exact comparison with 0.0: offsets (0.0, 0.0) mark a container, but (0.0, 0.5) do
		// not.
		return (this.plan_x_offset == 0.0) && (this.plan_y_offset == 0.0);
	}
	
	
	
	public static List<CampusPOISubPOI> createListFromJSON(JSONArray arr) throws JSONException{
		List<CampusPOISubPOI> list = new ArrayList<CampusPOISubPOI>();
		// An empty array gives an empty list. An element that fails to parse throws, and no list
		// is returned.
		for(int i = 0; i < arr.length(); i++){
			JSONObject jo = arr.getJSONObject(i);
			list.add(new CampusPOISubPOI(jo));
		}
		return list;
	}
}
