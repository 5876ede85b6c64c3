/*
 * Holds a campus service listing parsed from a JSON object, plus two helpers that build display
 * text from it. Every field is read with a strict JSONObject getter, except is_featured, which
 * goes through Utils.getJSONBoolean, so any missing key fails construction with a JSONException.
 * getLocationString joins location, room_info and address into up to two lines, and
 * getSecondaryName substitutes name for an empty secondary_name.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CampusService extends AbstractResource {
	
	public final int id;
	public final int store_id;
	public final int school_id;
	public final int category_id;
	
	public final String name;
	public final String description;
	@Deprecated
	public final String secondary_name;
	public final boolean is_featured;
	public final String category_name;
	public final String email;
	public final String website;
	public final String phone;
	public final String logo_url;
	public final String address;
	public final String city;
	public final String province;
	public final String country;
	public final String postal_code;
	public final double latitude;
	public final double longitude;
	public final String location;
	public final String room_info;
	
	
	public CampusService(String json_string) throws JSONException {
		this(new JSONObject(json_string));
	}
	public CampusService(JSONObject json_object) throws JSONException {
		this.id = json_object.getInt("id");
		this.store_id = json_object.getInt("store_id");
		this.school_id = json_object.getInt("school_id");
		this.name = json_object.getString("name");
		this.description = json_object.getString("description");
		this.secondary_name = json_object.getString("secondary_name");
		this.is_featured = Utils.getJSONBoolean(json_object, "is_featured");
		this.category_id = json_object.getInt("category_id");
		this.category_name = json_object.getString("category_name");
		this.email = json_object.getString("email");
		this.website = json_object.getString("website");
		this.phone = json_object.getString("phone");
		this.logo_url = json_object.getString("logo_url");
		this.address = json_object.getString("address");
		this.city = json_object.getString("city");
		this.province = json_object.getString("province");
		this.country = json_object.getString("country");
		this.postal_code = json_object.getString("postal_code");
		this.latitude = json_object.getDouble("latitude");
		this.longitude = json_object.getDouble("longitude");
		this.location = json_object.getString("location");
		this.room_info = json_object.getString("room_info");
	}


	/**
	 * Builds "location room_info" on the first line and address on the second, dropping parts that
	 * are null or empty. Example: location "L", room_info "R" and address "A" give "L R\nA"; with
	 * room_info empty the result is "L\nA"; with both empty it is just "A" with no leading
	 * newline. A null service yields an empty string.
	 */
	public static String getLocationString(CampusService cs) {
		if (cs == null) {
			return "";
		}
		StringBuilder sb = new StringBuilder();
		if (!Utils.isStringNullOrEmpty(cs.location)) {
			sb.append(cs.location);
		}
		// The space is needed only when both parts are present, so a lone part gets no leading or
		// trailing space.
		if (!Utils.isStringNullOrEmpty(cs.location) && !Utils.isStringNullOrEmpty(cs.room_info)) {
			sb.append(" ");
		}
		if (!Utils.isStringNullOrEmpty(cs.room_info)) {
			sb.append(cs.room_info);
		}
		// The newline separates the first line from the address and is added even when address is
		// empty, so location "L" alone yields "L\n".
		if (!Utils.isStringNullOrEmpty(cs.location) || !Utils.isStringNullOrEmpty(cs.room_info)) {
			sb.append("\n");
		}
		if (!Utils.isStringNullOrEmpty(cs.address)) {
			sb.append(cs.address);
		}
		return sb.toString();
	}
	
	
	

	//falls back to the name when no secondary name is set
	public String getSecondaryName() {
		// An empty secondary_name counts as unset as well as a null one.
		if (Utils.isStringNullOrEmpty(this.secondary_name)) {
			return this.name;
		}
		return this.secondary_name;
	}

}
