/*
 * Parses a device record from a JSON object, with its id, OS version and model; every key except
 * school_persona_id is required.
 */
package com.dravizo.studentlifemobileapi.resource;

import com.dravizo.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceIdentifier extends AbstractResource {
	
	public final int id;
	public final String os_ver;
	public final String device_model;

	public final int school_persona_id; /// will be 0 if no school persona set
	
	
	public DeviceIdentifier(JSONObject json_object) throws JSONException {
    	this.id = json_object.getInt("id");
    	this.os_ver = json_object.getString("os_ver");
    	this.device_model = json_object.getString("device_model");
    	// The third argument supplies the 0 used when the key is absent, which matches the field's
    	// comment.
    	this.school_persona_id = Utils.getJSONOptionalInteger(json_object, "school_persona_id", 0);
	}
	
}
