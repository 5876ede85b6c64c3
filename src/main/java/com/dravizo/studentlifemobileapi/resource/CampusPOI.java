/*
 * Parses one campus point of interest from a JSON object, or from a string first parsed into one,
 * into final fields, and exposes its id, coordinates, names and tour data through the ICampusPOI
 * getters. Most keys are read with JSONObject's strict getters, so a missing id, name, short_name,
 * latitude, longitude, location_type, school_campus_id, address, num_sub_pois or extra_info aborts
 * construction with a JSONException. The sub-POI list, tour data and tour check-in are optional:
 * an absent sub_pois gives an empty list, while an absent tour_data leaves tour_data null.
 * extra_info is parsed in two stages, from a string field into its own JSON object.
 */
package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.Nullable;

import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOIExtraInfo;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusPOISubPOI;
import com.dravizo.studentlifemobileapi.resource.subresource.CampusTourData;
import com.dravizo.studentlifemobileapi.resource.subresource.ICampusPOI;
import com.dravizo.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public final class CampusPOI extends AbstractResource implements ICampusPOI {

	/**
	 * Values for location_type are 0, 3 and 2, which is not a contiguous range, so compare against
	 * the named constants.
	 */
	public static final int CAMPUS_POI_TYPE_BUILDING = 0;
	public static final int CAMPUS_POI_TYPE_BUS_ROUTE = 3;
	public static final int CAMPUS_POI_TYPE_TOUR_POI = 2;
	
	/**
	 * Shared-type codes run contiguously from 100 to 113, apart from the location_type values
	 * above, and no field in this class holds one.
	 */
	public static final int CAMPUS_POI_SHARED_TYPE_MICROWAVE = 100;
	public static final int CAMPUS_POI_SHARED_TYPE_VENDING_MACHINE = 101;
	public static final int CAMPUS_POI_SHARED_TYPE_ATM = 102;
	public static final int CAMPUS_POI_SHARED_TYPE_CAFETERIA = 103;
	public static final int CAMPUS_POI_SHARED_TYPE_LIBRARY = 104;
	public static final int CAMPUS_POI_SHARED_TYPE_PRINTER = 105;
	public static final int CAMPUS_POI_SHARED_TYPE_WASHROOM = 106;
	public static final int CAMPUS_POI_SHARED_TYPE_LOUNGE_STUDY_AREA = 107;
	public static final int CAMPUS_POI_SHARED_TYPE_FACULTY_DEPARTMENT_SCHOOL_OFFICE = 108;
	public static final int CAMPUS_POI_SHARED_TYPE_ASSOCIATION_OFFICE = 109;
	public static final int CAMPUS_POI_SHARED_TYPE_MUSEUM = 110;
	public static final int CAMPUS_POI_SHARED_TYPE_PARKING_LOT = 111;
	public static final int CAMPUS_POI_SHARED_TYPE_ACCESSIBILITY_ENTRANCE = 112;
	public static final int CAMPUS_POI_SHARED_TYPE_BIKE_RACK = 113;
	
	
	public final int id;
	public final int school_campus_id;
	
	public final List<String> img_urls;
	public final CampusPOIExtraInfo extra_info;
	public final CampusTourData tour_data;
	public final List<CampusPOISubPOI> sub_pois;
	
	@Nullable public final Integer user_tour_checkin;
	
	public final String name;
	public final String short_name;
	public final String description;
	public final String address;
    public final double latitude;
    public final double longitude;
    public final int location_type; //0 for building, 3 for bus route, 2 tour poi
    
    /**
     * The server sends this count as a required key, and it is read independently of sub_pois, so
     * sub_pois can be empty when absent even while this is non-zero.
     */
    public final int num_sub_pois;
    
    
    public CampusPOI(String json_string) throws JSONException {
    	this(new JSONObject(json_string));
    }
    public CampusPOI(JSONObject json_object) throws JSONException {
    	super(json_object);
    	this.id = json_object.getInt("id");
    	this.name = json_object.getString("name");
    	this.short_name = json_object.getString("short_name");
    	// description is optional with an empty-string default, unlike name and short_name, which
    	// must be present.
    	this.description = Utils.getJSONOptionalString(json_object, "description", "");
    	this.latitude = json_object.getDouble("latitude");
    	this.longitude = json_object.getDouble("longitude");
    	this.location_type = json_object.getInt("location_type");
    	this.school_campus_id = json_object.getInt("school_campus_id");
        this.img_urls = Utils.getJSONStringArray(json_object, "img_urls");

        this.address = json_object.getString("address");
        
        this.num_sub_pois = json_object.getInt("num_sub_pois");
        // A missing sub_pois gives a fresh empty list rather than null, so callers can iterate
        // without a null check.
        this.sub_pois = json_object.has("sub_pois") ? CampusPOISubPOI.createListFromJSON(json_object.getJSONArray("sub_pois")) : new ArrayList<>();
        // Unlike sub_pois, a missing tour_data leaves the field null, and getTourData returns it
        // as is.
        this.tour_data = json_object.has("tour_data") ? new CampusTourData(json_object.getJSONObject("tour_data")) : null;
        
        this.user_tour_checkin = Utils.getJSONOptionalInteger(json_object, "user_tour_checkin");
        
        //extra_info is sent as a JSON-encoded string; an empty one yields empty extra info
        String extra_info_json_string = json_object.getString("extra_info");
        // Both branches build a CampusPOIExtraInfo, so extra_info is assigned a new object in
        // every case, and a non-empty string that is not valid JSON throws JSONException here.
        if (Utils.isStringNullOrEmpty(extra_info_json_string)) {
        	this.extra_info = new CampusPOIExtraInfo(new JSONObject());
        }
        else {
        	this.extra_info = new CampusPOIExtraInfo(new JSONObject(extra_info_json_string));
        }
    }
    
	@Override
	public int getId() {
		return this.id;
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
	public String getName() {
		return this.name;
	}
	@Override
	public String getShortName() {
		return this.short_name;
	}
	@Override
	public CampusTourData getTourData() {
		return this.tour_data;
	}

}
